package com.almeza.edstats.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Sparkline table cell. Each Float[] is one series over the same slots, null slots being gaps;
 * all series share one scale and take their colours in order. It draws from onDraw and its own
 * size only, so table image exports can draw it off the UI thread.
 */
public class MiniChartView extends View {
    private static final int[] SERIES_COLORS = {0xFF1F77B4, 0xFFE6550D};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float[]> mValues;

    public MiniChartView(Context context) {
        super(context);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValues(List<Float[]> values) {
        mValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mValues == null) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int slots = 0;
        for (Float[] series : mValues) {
            slots = Math.max(slots, series.length);
            for (Float value : series) {
                if (value != null) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        // All values null
        if (min > max) {
            return;
        }
        float padding = mPaint.getStrokeWidth() * 2;
        float width = getWidth() - 2 * padding;
        float height = getHeight() - 2 * padding;
        for (int s = 0; s < mValues.size(); s++) {
            mPaint.setColor(SERIES_COLORS[s % SERIES_COLORS.length]);
            Float[] series = mValues.get(s);
            float prevX = 0;
            float prevY = 0;
            boolean hasPrev = false;
            for (int i = 0; i < series.length; i++) {
                if (series[i] == null) {
                    hasPrev = false;
                    continue;
                }
                // A single slot is centred; equal min and max give a flat line in the middle.
                float x = padding + (slots > 1 ? width * i / (slots - 1) : width / 2);
                float y = padding + (max > min ? height * (max - series[i]) / (max - min) : height / 2);
                if (hasPrev) {
                    canvas.drawLine(prevX, prevY, x, y, mPaint);
                } else {
                    canvas.drawPoint(x, y, mPaint);
                }
                prevX = x;
                prevY = y;
                hasPrev = true;
            }
        }
    }
}
