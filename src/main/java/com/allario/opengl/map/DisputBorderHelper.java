package com.allario.opengl.map;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a polyline into dashes of a fixed length that alternate between two point lists, each
 * holding (start, end) pairs.
 */
public class DisputBorderHelper {


    /**
     * Рисуем разбивку линии. Лист points должен содержать точки [0 , 1] [1 , 2] [2 , 3]
     * рисуем линию от точки 0 до точки 1 и от 2 до 3
     * return [0,1] [2,3]
     * return [число(сколько не дорисовали на меньшем отрезке)]
     *
     * @param points
     * @param disputedLineSize
     * @return
     */

    public static DrawResult getAllPointsForDisputBorders(List<PointF> points, float disputedLineSize) {

        // Points form one continuous polyline. Fewer than two points yield empty lists.
        int pointsSize = points.size();
        List<PointF> evenPoints = new ArrayList<PointF>();// точки четных участков
        List<PointF> oddPoints = new ArrayList<PointF>();// точки нечетных участков

        PointF startPoint = null;// точка начала отчета для расчета
        boolean isDraw = true;// True, если рисуем на следующем отрезке четную линию иначе нечетную
        float lengthAll = 0;// длина всех отрезков кроме текущего
        float offsetLength = 0;// отступ от начала следующего(текущего) отрезка  сколько не додрися на меньшем отрезке

        for (int i = 0; i < pointsSize; i++) {

            if (startPoint == null) {
                startPoint = points.get(i);
            } else {
                final PointF currentPoint = points.get(i);// точка конца отчета для расчета
                // Finish the dash carried over from the previous segment before measuring what is
                // left of this one. A segment no longer than the carried part (a repeated point
                // too) goes into the dash whole, and the rest is carried on to the next segment.
                if (offsetLength > 0) {
                    final float segment = (float) getVectorLength(startPoint, currentPoint);
                    PointF startPointNew = offsetLength < segment ? calculateNextPoint(startPoint, currentPoint, offsetLength) : currentPoint;
                    offsetLength = offsetLength < segment ? 0 : offsetLength - segment;
                    if (isDraw) {
                        evenPoints.add(startPoint);
                        evenPoints.add(startPointNew);
                    } else {
                        oddPoints.add(startPoint);
                        oddPoints.add(startPointNew);
                    }
                    if (offsetLength > 0) {
                        startPoint = currentPoint;
                        continue;
                    }
                    if (!isDraw) {
                        isDraw = true;
                    } else {
                        isDraw = false;
                    }
                    startPoint = startPointNew;
                }
                // lengthAll sums the segment lengths that fall inside the current dash since it
                // started.
                final float length = (float) getVectorLength(startPoint,
                        currentPoint);// расстояние от начала отчета до конца
                lengthAll += length;

                if (length <= disputedLineSize) {
                    if (lengthAll <= disputedLineSize) {// весь наш отрезок попадает в заданный length

                        if (isDraw) {
                            evenPoints.add(startPoint);
                            evenPoints.add(currentPoint);
                        } else {
                            oddPoints.add(startPoint);
                            oddPoints.add(currentPoint);
                        }
                    } else {//вышли за длину

                        //доводим наш
                        final float offset = disputedLineSize - (lengthAll - length);
                        // Split where the dash ends. With size 10, 6 units drawn earlier and a
                        // segment of 8, the cut falls at 4 and the other 4 units start the next
                        // dash.
                        final PointF endPointNew = calculateNextPoint(startPoint, currentPoint, offset);
                        float l = (float) getVectorLength(endPointNew, currentPoint);
                        if (isDraw) {
                            evenPoints.add(startPoint);
                            evenPoints.add(endPointNew);

                            oddPoints.add(endPointNew);
                            oddPoints.add(currentPoint);
                        } else {
                            evenPoints.add(endPointNew);
                            evenPoints.add(currentPoint);

                            oddPoints.add(startPoint);
                            oddPoints.add(endPointNew);
                        }
                        if (!isDraw) {
                            isDraw = true;
                        } else {
                            isDraw = false;
                        }
                        // The new dash still needs 10 - 4 = 6 units, taken from the start of the
                        // next segment.
                        offsetLength = (disputedLineSize - l);
                        lengthAll = 0;
                    }
                } else {// если убираем все дотанововодим все точки
                    // Long segment: undo the sum and let getPointsFromLine finish the open dash
                    // first. For example, 3 of 10 units drawn leaves 7.
                    lengthAll -= length;

                    DrawResult result = (getPointsFromLine(startPoint, currentPoint, disputedLineSize, disputedLineSize - lengthAll, isDraw));
                    // This segment's last, partial dash is counted, so the next segment goes on
                    // with the returned style only for what that dash still lacks.
                    lengthAll = disputedLineSize - result.length;
                    isDraw = result.isDraw;
                    evenPoints.addAll(result.evenPoints);
                    oddPoints.addAll(result.oddPoints);
                }
                startPoint = points.get(i);
            }
        }
        DrawResult result = new DrawResult();
        result.evenPoints = evenPoints;
        result.oddPoints = oddPoints;
        return result;
    }

    /**
     * Splits a single segment into alternating dashes of disputedLineSize length,
     * starting with a dash of lengthOffset length.
     *
     * @param startPoint
     * @param endPoint
     * @param disputedLineSize
     */

    public static DrawResult getPointsFromLine(PointF startPoint, PointF endPoint, float disputedLineSize, float lengthOffset, boolean isDrawOld) {


        List<PointF> evenPoints = new ArrayList<PointF>();
        List<PointF> oddPoints = new ArrayList<PointF>();
        PointF curP;
        PointF startP = startPoint;
        boolean isDraw = isDrawOld;

        // The first dash completes the lengthOffset units left over. Zero or negative skips it.
        if (lengthOffset > 0) {
            curP = calculateNextPoint(startP, endPoint, lengthOffset);
            if (isDraw) {
                evenPoints.add(startP);
                evenPoints.add(curP);
            } else {
                oddPoints.add(startP);
                oddPoints.add(curP);
            }
            if (!isDraw) {
                isDraw = true;
            } else {
                isDraw = false;
            }
            startP = curP;
        }

        float len = (float) getVectorLength(startP, endPoint);// длина от текущей дорисовки до конца
        // Example: length 25, size 10, offset 4 gives dashes of 4, 10, 10 and 1 in alternating
        // lists. Strict < leaves a final piece of exactly size to the tail.
        while (disputedLineSize < len) {
            curP = calculateNextPoint(startP, endPoint, disputedLineSize);
            len -= (float) getVectorLength(startP, curP);

            if (isDraw) {
                evenPoints.add(startP);
                evenPoints.add(curP);
            } else {
                oddPoints.add(startP);
                oddPoints.add(curP);
            }

            if (!isDraw) {
                isDraw = true;
            } else {
                isDraw = false;
            }
            startP = curP;
        }
        // The tail does not toggle, so the returned isDraw is the style of this last, partial
        // dash.
        if (isDraw) {
            evenPoints.add(startP);
            evenPoints.add(endPoint);
        } else {
            oddPoints.add(startP);
            oddPoints.add(endPoint);
        }


        DrawResult drawResult = new DrawResult();
        drawResult.evenPoints = evenPoints;
        drawResult.oddPoints = oddPoints;
        drawResult.isDraw = isDraw;// сохраняем его для следующего расчета
        drawResult.length = disputedLineSize - len;// если мы пора сохраняем остаток
        return drawResult;
    }


    /**
     * Расчитываем координаты точки B с учетом размера вектора AB
     *
     * @param startPoint
     * @param endPoint
     * @param disputedLineSize
     * @return
     */


    public static PointF calculateNextPoint(PointF s, PointF e, float dispDiff) {
        // s and e must differ, since l = 0 gives NaN. A dispDiff above l extrapolates past e.
        // Example: (0,0) to (3,4) gives l=5, and dispDiff 2 gives (1.2, 1.6).
        float l = (float) Math.sqrt(Math.pow(e.x - s.x, 2) + Math.pow(e.y - s.y, 2));
        float dix = s.x + (e.x - s.x) * dispDiff / l;
        float diy = s.y + (e.y - s.y) * dispDiff / l;
        return new PointF(dix, diy);
    }


    /**
     * @param point
     * @param lastPoint расчет d начала и конца вектора
     * @return
     */
    public static double getVectorLength(PointF point, PointF lastPoint) {

        return Math.sqrt(Math.pow(lastPoint.x - point.x, 2) + Math.pow(lastPoint.y - point.y, 2));
    }

    /**
     * isDraw and length are set only by getPointsFromLine.
     */
    static class DrawResult {

        public boolean isDraw;
        public float length;
        public List<PointF> evenPoints;
        public List<PointF> oddPoints;
    }

}
