package com.almeza.edstats.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScalingUtilities {

	/**
	 * CROP scales the picture to cover the whole destination and cuts what overflows.
	 */
	public enum ScalingLogic {
		CROP
	}

	/**
	 * Returns a dstWidth x dstHeight bitmap filled with bgColor, with the drawable scaled and
	 * centred on it. The source is decoded subsampled, since the result is screen-sized.
	 */
	public static Bitmap createScaledBitmap(Resources res, int bgColor, int drawableResId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableResId, options);
		options.inJustDecodeBounds = false;
		// The decoded picture stays at least as large as the area it has to cover.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / dstWidth, options.outHeight / dstHeight));
		Bitmap src = BitmapFactory.decodeResource(res, drawableResId, options);

		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		canvas.drawColor(bgColor);
		if (src != null) {
			float scale = Math.max((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
			float width = src.getWidth() * scale;
			float height = src.getHeight() * scale;
			float left = (dstWidth - width) / 2;
			float top = (dstHeight - height) / 2;
			canvas.drawBitmap(src, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
			src.recycle();
		}
		return dst;
	}
}
