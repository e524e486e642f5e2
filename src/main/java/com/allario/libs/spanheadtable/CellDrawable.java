/*
 * Draws solid per-side borders for a table cell as a Drawable. Borders converts four dp widths to
 * pixels once, at construction, and keeps one Paint that it recolors for each side. CellDrawable
 * passes its current bounds to Borders on every draw, and draws nothing while its Borders is null,
 * including after setBorders(null).
 */
package com.allario.libs.spanheadtable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;

public class CellDrawable extends Drawable {

	public static class Borders {
		private final Paint mPaint;
		final float mSizeL;
		final float mSizeT;
		final float mSizeR;
		final float mSizeB;

		final int mColorL;
		final int mColorT;
		final int mColorR;
		final int mColorB;

		/**
		 * Scales by densityDpi/160 without rounding; for example, 2dp at 480 dpi gives 2*3 = 6px.
		 */
		private static float dp2PxF(float dp, Context context) {
			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			return dp * (metrics.densityDpi / 160f);
		}

		public Borders(Context context, float sizeLeft,
				@ColorInt int leftColor, float sizeTop, @ColorInt int topColor,
				float sizeRight, @ColorInt int rightColor, float sizeBottom,
				@ColorInt int bottomColor) {
			mSizeL = dp2PxF(sizeLeft, context);
			mColorL = leftColor;
			mSizeT = dp2PxF(sizeTop, context);
			mColorT = topColor;
			mSizeR = dp2PxF(sizeRight, context);
			mColorR = rightColor;
			mSizeB = dp2PxF(sizeBottom, context);
			mColorB = bottomColor;
			mPaint = new Paint();
		}

		/**
		 * Only the width and height of bounds are used, and every rectangle starts at the canvas
		 * origin. Top and bottom span the full width, while left and right fill only the band
		 * between them, so the corners take the top or bottom color: with h=40, top 2 and bottom
		 * 3, the left strip spans y 2 to 37. A side whose size is zero or negative is skipped.
		 */
		void draw(Canvas canvas, Rect bounds) {
			final int h = bounds.height();
			final int w = bounds.width();
			// 上侧边界
			if (mSizeT > 0) {
				mPaint.setColor(mColorT);
				canvas.drawRect(0, 0, w, mSizeT, mPaint);
			}
			// 底侧边界
			if (mSizeB > 0) {
				mPaint.setColor(mColorB);
				canvas.drawRect(0, h - mSizeB, w, h, mPaint);
			}
			// 左侧边界
			if (mSizeL > 0) {
				mPaint.setColor(mColorL);
				canvas.drawRect(0, mSizeT, mSizeL, h - mSizeB, mPaint);
			}
			// 右侧边界
			if (mSizeR > 0) {
				mPaint.setColor(mColorR);
				canvas.drawRect(w - mSizeR, mSizeT, w, h - mSizeB, mPaint);
			}
		}

	}

	private Borders mBorders;

	public CellDrawable(Borders borders) {
		mBorders = borders;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBorders != null) {
			mBorders.draw(canvas, getBounds());
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public Borders getBorders() {
		return mBorders;
	}

	public void setBorders(Borders borders) {
		this.mBorders = borders;
	}
}
