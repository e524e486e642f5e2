/*
 * Renders a bitmap font for GL: load measures every character for the widest, sizes equal padded
 * cells from that width and the font's full height, draws each glyph into a grid on an alpha-only
 * bitmap, stores its TextureRegion in charRgn at code minus CHAR_START, then uploads and recycles
 * the bitmap. load needs a current GL context.
 */
package com.allario.opengl.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.allario.opengl.map.gl.MyGlUtils;

/**
 * Glyph atlas of the printable ASCII characters, uploaded as an alpha texture on the GL thread.
 */
public class GLText {

	private static final char CHAR_START = 32;
	private static final char CHAR_END = 126;
	private static final int CHAR_CNT = CHAR_END - CHAR_START + 1;

	private AssetManager assets;
	private int textureId = -1;
	private TextureRegion[] charRgn = new TextureRegion[CHAR_CNT];

	public GLText(AssetManager assets) {
		this.assets = assets;
	}

	/**
	 * file is a font asset, or null for the default typeface; size is in pixels and padX/padY pad
	 * each glyph cell.
	 */
	public boolean load(String file, int size, int padX, int padY) {
		Typeface tf = file == null ? Typeface.DEFAULT : Typeface.createFromAsset(assets, file);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(0xffffffff);
		paint.setTypeface(tf);
		Paint.FontMetrics fm = paint.getFontMetrics();

		float maxWidth = 0;
		char[] s = new char[1];
		for (int i = 0; i < CHAR_CNT; i++) {
			s[0] = (char) (CHAR_START + i);
			maxWidth = Math.max(maxWidth, paint.measureText(s, 0, 1));
		}
		int cellWidth = (int) Math.ceil(maxWidth) + 2 * padX;
		int cellHeight = (int) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top)) + 2 * padY;
		if (cellWidth <= 0 || cellHeight <= 0) {
			return false;
		}
		// The 95 characters give cols = ceil(sqrt(95)) = 10 and rows = (95 + 9) / 10 = 10, a
		// near-square grid with a cell for every glyph.
		int cols = (int) Math.ceil(Math.sqrt(CHAR_CNT));
		int rows = (CHAR_CNT + cols - 1) / cols;
		Bitmap bitmap = Bitmap.createBitmap(cols * cellWidth, rows * cellHeight, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < CHAR_CNT; i++) {
			s[0] = (char) (CHAR_START + i);
			float x = (i % cols) * cellWidth;
			float y = (i / cols) * cellHeight;
			// fm.top is negative, so subtracting it puts the glyph's top at padY inside its cell.
			canvas.drawText(s, 0, 1, x + padX, y + padY - fm.top, paint);
			charRgn[i] = new TextureRegion(bitmap.getWidth(), bitmap.getHeight(), x, y, cellWidth, cellHeight);
		}

		// textureId starts at -1, so only a repeat load deletes an older texture.
		if (textureId > 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		}
		textureId = MyGlUtils.loadTexture(bitmap);
		bitmap.recycle();
		return true;
	}
}
