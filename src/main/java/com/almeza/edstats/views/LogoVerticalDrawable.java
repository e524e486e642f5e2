/*
 * Draws the app's name as a column of words, each line centred, the first word bold. The
 * constructor splits the name on spaces, takes the widest word as the width and one font spacing
 * as the line height; the drawable is as tall as all lines together. draw centres the whole block
 * vertically and switches the shared paint's typeface per line.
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
 * The app's name as a word-mark, one word per line and centred, the first word bold.
 */
public class LogoVerticalDrawable extends Drawable {
    private final String[] mWords;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mWidth;
    private final int mLineHeight;

    public LogoVerticalDrawable(int textSize) {
        // Two spaces in a row give an empty word, which still takes a line.
        mWords = App.getAppContext().getString(R.string.app_name).split(" ");
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.PRIMARY_COLOR));
        float width = 0;
        for (int i = 0; i < mWords.length; i++) {
            mPaint.setTypeface(i == 0 ? App.TYPEFACE_BOLD : App.TYPEFACE);
            // Each word is measured in the face it is drawn with, since the bold first word may be
            // the widest.
            width = Math.max(width, mPaint.measureText(mWords[i]));
        }
        mWidth = (int) Math.ceil(width);
        mLineHeight = (int) Math.ceil(mPaint.getFontSpacing());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Centre y 60, line height 20 and three words put the block's top at 30; with ascent -15
        // the baselines fall at 45, 65 and 85.
        float baseline = bounds.exactCenterY() - mLineHeight * mWords.length / 2f - mPaint.ascent();
        for (int i = 0; i < mWords.length; i++) {
            mPaint.setTypeface(i == 0 ? App.TYPEFACE_BOLD : App.TYPEFACE);
            // With centre alignment the x passed is each line's midpoint, so every word is centred
            // on its own width.
            canvas.drawText(mWords[i], bounds.exactCenterX(), baseline + i * mLineHeight, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mLineHeight * mWords.length;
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
