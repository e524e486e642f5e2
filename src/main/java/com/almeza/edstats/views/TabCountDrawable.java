package com.almeza.edstats.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Count badge shown as the right compound drawable of a TextView: the number in a ring, both in
 * the view's current text colour, so the badge follows its checked or selected state.
 */
public class TabCountDrawable extends Drawable {
    private final TextView mTextView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;

    public TabCountDrawable(TextView textView) {
        mTextView = textView;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(textView.getTextSize() * 0.7f);
        mPaint.setStrokeWidth(textView.getTextSize() / 12);
        mPaint.setTypeface(textView.getTypeface());
        // Two digits fit, which covers the limit of 20 selected indicators.
        int size = Math.round(textView.getTextSize() * 1.5f);
        setBounds(0, 0, size, size);
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawables[0], drawables[1], this, drawables[3]);
    }

    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mPaint.setColor(mTextView.getCurrentTextColor());
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f - mPaint.getStrokeWidth(), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(String.valueOf(mCount), bounds.exactCenterX(),
                bounds.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
