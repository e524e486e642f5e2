/*
 * Draws the app's name on one line, the first word in the bold typeface and the rest in the
 * regular one. The constructor splits the name at its first space, measures both parts once with
 * the typeface each is drawn in, and caches the total width and the line height. draw centres that
 * measured box in the bounds and switches the one shared paint's typeface between its two drawText
 * calls.
 */
package com.almeza.edstats.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.almeza.edstats.App;
import com.almeza.edstats.R;

/**
 * The app's name as a word-mark on one line, the first word bold.
 */
public class LogoHorizontalDrawable extends Drawable {
    private final String mFirst;
    private final String mRest;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mFirstWidth;
    private final int mWidth;
    private final int mHeight;

    public LogoHorizontalDrawable(int textSize) {
        String name = App.getAppContext().getString(R.string.app_name);
        int space = name.indexOf(' ');
        mFirst = space < 0 ? name : name.substring(0, space);
        // The rest keeps its leading space, so the gap is measured and drawn in the regular face;
        // a name without a space is drawn wholly in bold with an empty rest.
        mRest = space < 0 ? "" : name.substring(space);
        mPaint.setTextSize(textSize);
        mPaint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.PRIMARY_COLOR));
        mPaint.setTypeface(App.TYPEFACE_BOLD);
        mFirstWidth = mPaint.measureText(mFirst);
        mPaint.setTypeface(App.TYPEFACE);
        mWidth = (int) Math.ceil(mFirstWidth + mPaint.measureText(mRest));
        // One line's font spacing, ascent plus descent plus leading, is the whole height.
        mHeight = (int) Math.ceil(mPaint.getFontSpacing());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.exactCenterX() - mWidth / 2f;
        // Ascent is negative, so subtracting it moves from the box's top edge down to the
        // baseline: centre y 50, height 20 and ascent -15 give a top of 40 and a baseline at 55.
        float baseline = bounds.exactCenterY() - mHeight / 2f - mPaint.ascent();
        mPaint.setTypeface(App.TYPEFACE_BOLD);
        canvas.drawText(mFirst, left, baseline, mPaint);
        mPaint.setTypeface(App.TYPEFACE);
        canvas.drawText(mRest, left + mFirstWidth, baseline, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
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
