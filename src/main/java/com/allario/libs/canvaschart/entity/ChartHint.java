/*
 * Shows a tooltip bubble with an arrow pointing at a chart point, either for one point or for
 * several points listed in one bubble beside a vertical line. Settings come from the attribute
 * container it extends. create() must run before show(), since show() uses the background it
 * builds, and setWorkArea() must also come first, as placement reads the inset work area. show()
 * fills and measures an inflated content view, picks the arrow side and a shift that keeps the
 * bubble inside the work area, builds the bubble path and stores its top-left corner; draw() then
 * translates there and paints bubble and view until hide().
 */
package com.allario.libs.canvaschart.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChartHint extends ChartAttrContainer {
    private ViewGroup contentView;
    /**
     * Side of the bubble that carries the arrow, chosen again on each show().
     */
    private TrianglePosition mTrianglePosition;
    /**
     * Top-left corner of the bubble in canvas coordinates; null until the first show().
     */
    private PointF mPosition = null;
    private TextView mTitleTextView;
    private TextView mValueTextView;
    private boolean isVisible;
    private ChartHintBackground mChartHintBackground;
    private DefaultChartHintCreater mDefaultChartHintFormatter = new DefaultChartHintCreater();
    /**
     * mFullArea keeps the caller's rectangle itself, while mWorkArea is a copy inset by the label
     * margins and is the area the bubble must fit in.
     */
    private RectF mWorkArea;
    private RectF mFullArea;
    /**
     * When true, the bubble goes left or right of the point and a vertical line is drawn through
     * the arrow tip.
     */
    private boolean isMultiPoint = false;
    private Context context;

    @SuppressLint("InflateParams")
    public ChartHint(Context context, ChartAttrContainer attrs) {
        super(attrs);

        this.context = context;

        Log.v("rom",attrs.getEntrySet().toString());


        this.mChartHintBackground = null;

        isVisible = false;
    }

    public void setMultiPoint(boolean isMultiPoint) {
        this.isMultiPoint = isMultiPoint;
    }

    public void create() {
        mChartHintBackground = new ChartHintBackground();
        mChartHintBackground.setArrowHeight(getInt("hint_arrow_height"));
        mChartHintBackground.setArrowWidth(getInt("hint_arrow_width"));
        mChartHintBackground.setRoundRadius(getInt("hint_round_edge_radius"));
    }

    public void setWorkArea(RectF workArea) {
        this.mFullArea = workArea;
        this.mWorkArea = new RectF(workArea);

        int vert_margin = getInt("vert_label_margin");
        int hor_margin = getInt("hor_label_margin");

        // Example: a 0,0,400,300 area with horizontal margin 8 and vertical margin 4 gives a work
        // area of 8,4,392,296.
        mWorkArea.left += hor_margin;
        mWorkArea.right -= hor_margin;
        mWorkArea.top += vert_margin;
        mWorkArea.bottom -= vert_margin;
    }

    public int getHSVColor(int color, final float value) {
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        // Scales brightness only: factor 0.7 turns a value of 1.0 into 0.7, giving the darker
        // stroke color.
        hsv[2] *= value;

        return Color.HSVToColor(hsv);
    }

    public ChartHintLabelCreater getLabelCreater() {
        // A creator stored under "hint_label_creater" wins; without one, the default returns the
        // title and the value as text.
        ChartHintLabelCreater ret = (ChartHintLabelCreater) get("hint_label_creater");

        if (ret == null) {
            ret = mDefaultChartHintFormatter;
        }

        return ret;
    }

    public void hide() {
        isVisible = false;
    }

    public void draw(Canvas canvas) {
        if (isVisible) {
            if (mChartHintBackground.isReadyToDraw()) {
                canvas.save();
                // Only the x translation is applied before the vertical line, so it spans the full
                // area's height; the y translation then places the bubble and the content view,
                // whose origin is the message box corner.
                canvas.translate(mPosition.x, 0.0f);
                mChartHintBackground.drawMultiPointLine(canvas);
                canvas.translate(0.0f, mPosition.y);
                mChartHintBackground.draw(canvas);
                contentView.draw(canvas);
                canvas.restore();
            }
        }
    }

    public void show(String time, List<ChartPoint> points, PointF position) {
        show(position, getMessageRect(time, getContent(points)));
    }

    public void show(ChartPoint point, PointF position) {
        // A value string stored on the point takes precedence over the creator's formatted value.
        Pair<String, String> p = getLabelCreater().create(point.getTitle(), point.getAxisLabel(), point.getValue());

        show(position, getMessageRect(p.first, point.getValueStr() == null ? p.second : point.getValueStr()));
    }

    public void show(PointF position, RectF message) {
        isVisible = true;

        // Must run before the background is built, as it sets mTrianglePosition; in multi-point
        // mode it also moves the caller's position down.
        float shift = detectViewTypeAndGetShiftIfNecessary(message, position);

        Log.v("rom",mTrianglePosition +" offset="+shift);
        
        mChartHintBackground.create(message, shift, mTrianglePosition);
        mPosition = makeTranslatePoint(message, shift, position);
    }

    /**
     * Places the bubble so the arrow tip lands on the point: for BOTTOM, point 200,150, a 100 by
     * 40 message and arrow height 10 give corner 150,100, so the box ends at y 140 and the arrow
     * reaches 150. The shift moves the box, while the background moves the arrow by the negated
     * shift, so the tip stays put.
     */
    private PointF makeTranslatePoint(RectF message, float shift, PointF position) {
        PointF result = null;
        int arrow_height = getInt("hint_arrow_height");
        Log.v("rom", "makeTranslatePoint " + message);
        float pointX = position.x;
        float pointY = position.y;
        switch (mTrianglePosition) {
            case LEFT:
                result = new PointF(pointX + arrow_height, pointY - message.centerY() + shift);
                break;
            case TOP:
                result = new PointF(pointX - message.centerX() + shift, pointY + arrow_height);
                break;
            case RIGHT:
                result = new PointF(pointX - arrow_height - message.width(), pointY - message.centerY() + shift);
                break;
            case BOTTOM:
                result = new PointF(pointX - message.centerX() + shift, pointY - message.height() - arrow_height);
                break;
            default:
                break;
        }

        return result;
    }

    private void inflateContentView() {
        if (contentView == null) {
            // Inflated once and reused; the layout must hold views with ids text1 and text2.
            contentView = (ViewGroup) LayoutInflater.from(context).inflate(getInt("hint_content_layout"), null);

            mTitleTextView = (TextView) contentView.findViewById(android.R.id.text1);
            mValueTextView = (TextView) contentView.findViewById(android.R.id.text2);
        }
    }

    private RectF getMessageRect(String time, String content) {
        inflateContentView();

        mTitleTextView.setText(time);
        mValueTextView.setText(content);

        // Unspecified specs let the view take its natural size; laying it out at the origin makes
        // its bounds match the returned rectangle.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(spec, spec);
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

        return new RectF(0, 0, contentView.getWidth(), contentView.getHeight());
    }

    private String getContent(List<ChartPoint> points) {
        // Sorts the caller's list in place, highest value first.
        Collections.sort(points, new Comparator<ChartPoint>() {
            @Override
            public int compare(ChartPoint lhs, ChartPoint rhs) {
                return Double.compare(rhs.getValue(), lhs.getValue());
            }
        });

        StringBuilder ssb = new StringBuilder();
        for (ChartPoint point : points) {
            // No axis label is passed here, unlike the single-point show().
            Pair<String, String> p = getLabelCreater().create(point.getTitle(), null, point.getValue());
            String value = point.getValueStr() == null ? p.second : point.getValueStr();
            // Lines are joined as title, space, value, with no newline before the first.
            ssb.append((points.indexOf(point) == 0 ? "" : "\n") + p.first + " " + value);
        }
        return ssb.toString();
    }

    private float detectViewTypeAndGetShiftIfNecessary(RectF message, PointF position) {
        float offset = 0f;
        // Stays BOTTOM with zero shift when no side fits in single-point mode.
        mTrianglePosition = TrianglePosition.BOTTOM;
        
        if (isMultiPoint) {
            // The bubble goes toward the work area's center: a point right of center puts the
            // arrow on the right side, so the box lies left of the point.
            mTrianglePosition = (position.x > mWorkArea.centerX() ? TrianglePosition.RIGHT : TrianglePosition.LEFT);
            
            // The box top ends up half an arrow width above the original point, and the arrow sits
            // the corner radius plus the arrow width below the box top, just under the top corner;
            // the halving uses integer division.
            position.y = position.y + getInt("hint_arrow_width") / 2 + getInt("hint_round_edge_radius");
            
            offset = message.centerY() - getInt("hint_round_edge_radius") - getInt("hint_arrow_width");
        }
        else {
            // Largest shift that keeps the arrow off the rounded corners: for width 100, arrow
            // width 10 and radius 4 it is 50 - 5 - 4 = 41.
            float correctedX = message.width() / 2f - getInt("hint_arrow_width") / 2 - getInt("hint_round_edge_radius");
            float correctedY = message.height() / 2f - getInt("hint_arrow_width") / 2 - getInt("hint_round_edge_radius");

            int arrow_height = getInt("hint_arrow_height");
            final RectF possibleMessage = new RectF(message);

            // First try: box above the point with the arrow on its bottom edge.
            float x_shift = position.x - possibleMessage.width() / 2f;
            float y_shift = position.y - possibleMessage.height() - arrow_height;

            possibleMessage.offsetTo(x_shift, y_shift);
            if (possibleMessage.top >= mWorkArea.top) {
                mTrianglePosition = TrianglePosition.BOTTOM;
                if (possibleMessage.left < mWorkArea.left) {
                    // Example: work-area left 8 and a box starting at -20 need a shift of 28,
                    // below the limit of 41, so the box starts at 8.
                    offset = Math.min(mWorkArea.left - possibleMessage.left, correctedX);
                } else if (possibleMessage.right > mWorkArea.right) {
                    offset = Math.max(mWorkArea.right - possibleMessage.right, -correctedX);
                }
            } else {

                // Second try: box below the point, arrow on its top edge.
                x_shift = position.x - possibleMessage.width() / 2f;
                y_shift = position.y + arrow_height;

                possibleMessage.offsetTo(x_shift, y_shift);

                if (possibleMessage.bottom <= mWorkArea.bottom) {
                    mTrianglePosition = TrianglePosition.TOP;

                    if (possibleMessage.left < mWorkArea.left) {
                        offset = Math.min(mWorkArea.left - possibleMessage.left, correctedX);
                    } else if (possibleMessage.right > mWorkArea.right) {
                        offset = Math.max(mWorkArea.right - possibleMessage.right, -correctedX);
                    }
                } else {

                    // Third try: box right of the point, arrow on its left side; vertical overflow
                    // is limited by correctedY.
                    x_shift = position.x + arrow_height;
                    y_shift = position.y - possibleMessage.height() / 2f;

                    possibleMessage.offsetTo(x_shift, y_shift);

                    if (possibleMessage.right <= mWorkArea.right) {
                        mTrianglePosition = TrianglePosition.LEFT;

                        if (possibleMessage.top < mWorkArea.top) {
                            offset = Math.min(mWorkArea.top - possibleMessage.top, correctedY);
                        } else if (possibleMessage.bottom > mWorkArea.bottom) {
                            offset = Math.max(mWorkArea.bottom - possibleMessage.bottom, -correctedY);
                        }
                    } else {
                        // Last try: box left of the point, arrow on its right side.
                        x_shift = position.x - possibleMessage.width() - arrow_height;
                        y_shift = position.y - possibleMessage.height() / 2f;

                        possibleMessage.offsetTo(x_shift, y_shift);

                        if (possibleMessage.left >= mWorkArea.left) {
                            mTrianglePosition = TrianglePosition.RIGHT;

                            if (possibleMessage.top < mWorkArea.top) {
                                offset = Math.min(mWorkArea.top - possibleMessage.top, correctedY);
                            } else if (possibleMessage.bottom > mWorkArea.bottom) {
                                offset = Math.max(mWorkArea.bottom - possibleMessage.bottom, -correctedY);
                            }
                        }
                    }
                }
            }
        }

        return offset;
    }

    /**
     * Used when no creator attribute is set; the axis label is ignored.
     */
    class DefaultChartHintCreater implements ChartHintLabelCreater {
        @Override
        public Pair<String, String> create(String title, String axisLabel, double value) {
            return new Pair<>(title, String.valueOf(value));
        }
    }

    /**
     * Inner class, so it reads attributes, the context, the multi-point flag and the full area
     * from the outer hint.
     */
    public class ChartHintBackground {
        private Paint boxPaint;
        private Paint boxStrokePaint;
        private Paint multiPointLinePaint;
        private Paint shadowPaint;
        private Matrix shadowMatrix;

        private Path arrowPath;
        private Path messagePath;

        private RectF messageBox;
        private TrianglePosition type;

        private float roundRadius;
        private float width;
        private float height;
        private float shift;
        private float mElevation;

        public ChartHintBackground() {
            boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(getInt("hint_background_color"));
            // Going through setElevation makes the shadow matrix when elevation is positive.
            setElevation(getFloat("hint_elevation"));

            boxStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boxStrokePaint.setStyle(Paint.Style.STROKE);
            boxStrokePaint.setStrokeWidth(getFloat("hint_stroke_width"));
            boxStrokePaint.setColor(getHSVColor(getInt("hint_background_color"), 0.7f));

            multiPointLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            multiPointLinePaint.setStyle(Paint.Style.STROKE);
            multiPointLinePaint.setColor(getInt("hint_background_color"));
            // A line width of 2 density-independent pixels.
            multiPointLinePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);

            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Black at alpha 102 of 255, about 40% opaque.
            shadowPaint.setColor(Color.argb(102, 0, 0, 0));

        }

        public void create(RectF message, float shift, TrianglePosition type) {
            this.messageBox = message;
            // Stored negated so the arrow moves against the box shift and its tip stays on the
            // point.
            this.shift = -shift;
            this.type = type;
            // Order matters: the box path and a fresh arrow path must exist before the arrow is
            // rotated and added onto the box path.
            setMessagePath();
            setArrowPath();
            setArrowPosition(type);
        }

        public boolean isReadyToDraw() {
            return messagePath != null;
        }

        public void setElevation(float elevation) {
            this.mElevation = elevation;

            if (mElevation > 0) {
                // Offsets the shadow right and down by the elevation; at 0 or less no matrix is
                // made and draw() skips the shadow.
                shadowMatrix = new Matrix();
                shadowMatrix.setTranslate(elevation, elevation);
            }
        }

        public void setRoundRadius(float radius) {
            roundRadius = radius;
        }

        private void setArrowPosition(TrianglePosition type) {
            switch (type) {
                case LEFT:
                    setLeft();
                    break;
                case BOTTOM:
                    setBottom();
                    break;
                case RIGHT:
                    setRight();
                    break;
                case TOP:
                    setTop();
                    break;
                default:
                    break;
            }
        }

        public void draw(Canvas canvas) {
            if (isReadyToDraw()) {
                if (mElevation > 0) {
                    Path dist = new Path();
                    messagePath.transform(shadowMatrix, dist);
                    canvas.drawPath(dist, shadowPaint);
                }
                // The stroke is drawn before the fill, so the fill covers its inner half and only
                // the outer half shows.
                if (boxStrokePaint.getStrokeWidth() > 0f)
                    canvas.drawPath(messagePath, boxStrokePaint);
                canvas.drawPath(messagePath, boxPaint);
            }
        }

        public void drawMultiPointLine(Canvas canvas) {
            if (isReadyToDraw() && isMultiPoint) {

                boolean isLeft = type == TrianglePosition.LEFT;

                // x is the arrow tip: the box edge minus or plus the arrow height.
                float x = isLeft ? messageBox.left - height : messageBox.right + height;

                if (mElevation > 0) {
                    canvas.drawLine(x + mElevation, mFullArea.top, x + mElevation, mFullArea.bottom, shadowPaint);
                }
                canvas.drawLine(x, mFullArea.top, x, mFullArea.bottom, multiPointLinePaint);
            }
        }

        private void setBottom() {
            // The arrow base sits on the bottom edge, moved along it by the shift.
            float pointX = messageBox.centerX() + shift;
            float pointY = messageBox.bottom;

            messagePath.addPath(arrowPath, pointX, pointY);
        }

        private void setTop() {
            rotateTriangle(180);
            float pointX = messageBox.centerX() + shift;
            float pointY = messageBox.top;

            messagePath.addPath(arrowPath, pointX, pointY);
        }

        private void setLeft() {
            rotateTriangle(90);

            float pointX = messageBox.left;
            float pointY = messageBox.centerY() + shift;

            messagePath.addPath(arrowPath, pointX, pointY);
        }

        private void setRight() {
            rotateTriangle(270);

            float pointX = messageBox.right;
            float pointY = messageBox.centerY() + shift;

            messagePath.addPath(arrowPath, pointX, pointY);
        }

        public Paint getBoxStrokePaint() {
            return boxStrokePaint;
        }

        private void rotateTriangle(float angle) {
            Matrix matrix = new Matrix();
            RectF bounds = new RectF();
            arrowPath.computeBounds(bounds, true);
            // Turns the arrow about the middle of its base at y 0, so the base stays on the box
            // edge: 90 points the tip left, 180 up and 270 right.
            matrix.postRotate(angle, (bounds.right + bounds.left) / 2f, bounds.top);
            arrowPath.transform(matrix);
        }

        private void setArrowPath() {
            float topShift = 0;
            arrowPath = new Path();
            // The base runs across y 0 from minus to plus half the width and the tip is the arrow
            // height below, so unrotated it points down.
            arrowPath.moveTo(-width / 2f, topShift);
            arrowPath.lineTo(0, height + topShift);
            arrowPath.lineTo(width / 2f, topShift);
            arrowPath.lineTo(-width / 2f, topShift);
        }

        private void setMessagePath() {
            messagePath = new Path();
            messagePath.moveTo(0, 0);
            messagePath.addRoundRect(messageBox, roundRadius, roundRadius, Path.Direction.CW);
        }

        public Paint getBoxPaint() {
            return boxPaint;
        }

        public float getArrowHeight() {
            return height;
        }

        public void setArrowHeight(float height) {
            this.height = height;
        }

        public float getArrowWidth() {
            return width;
        }

        public void setArrowWidth(float width) {
            this.width = width;
        }
    }

    public enum TrianglePosition {
        /**
         * Names the bubble side that carries the arrow; BOTTOM means the bubble sits above the
         * point.
         */
        BOTTOM, TOP, LEFT, RIGHT
    }
}
