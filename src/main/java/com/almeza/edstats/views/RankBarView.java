package com.almeza.edstats.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Rank table bar cell: a bar from the zero baseline to the value, negative values to its left,
 * scaled to bounds shared by the whole column. It draws from onDraw and its own size only, so
 * table image exports can draw it off the UI thread.
 */
public class RankBarView extends View {
    private static final int BAR_COLOR = 0xFF1F77B4;
    private final Paint mPaint = new Paint();
    private RankBarData mData;

    public static class RankBarData {
        /**
         * Shared by all cells of the table and filled only after they are created, so the
         * reference is kept, not its values.
         */
        private final double[] minMax;
        private final double value;

        public RankBarData(double[] minMax, double value) {
            this.minMax = minMax;
            this.value = value;
        }
    }

    public RankBarView(Context context) {
        super(context);
        mPaint.setColor(BAR_COLOR);
    }

    public void setData(RankBarData data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds always include 0, so they are equal only when every value is 0.
        if (mData == null || mData.minMax[1] == mData.minMax[0]) {
            return;
        }
        float padding = getHeight() / 4f;
        float width = getWidth() - 2 * padding;
        double range = mData.minMax[1] - mData.minMax[0];
        float zero = padding + (float) (width * -mData.minMax[0] / range);
        float x = padding + (float) (width * (mData.value - mData.minMax[0]) / range);
        canvas.drawRect(Math.min(zero, x), padding, Math.max(zero, x), getHeight() - padding, mPaint);
    }
}
