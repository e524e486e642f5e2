/*
 * Draws a bitmap as a textured rectangle between two corner points, handing its quad, texture id
 * and matrix to a static GLTextureDrawing at full opacity; initGl must create that renderer before
 * any draw.
 */
package com.allario.opengl.map.gl;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public class GLTexture {
	private FloatBuffer mVertices;
	private float mVerticesData[] = { -1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f };
	private int mTexID;
	private static GLTextureDrawing drawing;

	public static void initGl() {
		drawing = new GLTextureDrawing();
	}
	
	public GLTexture(Bitmap bmp, float x1, float y1, float x2, float y2) {
		setVerts(x1, y1, x2, y2);
		mTexID = MyGlUtils.loadTexture(bmp);
	}
	
	public void setVerts(float x1, float y1, float x2, float y2) {
		mVertices = MyGlUtils.initFloatBuffer(mVerticesData);
		// The corners end up in the order (x1,y2), (x1,y1), (x2,y1), (x2,y2), while each z stays 0
		// from the initial array.
		mVerticesData[3] = x1;
		mVerticesData[4] = y1;
		
		mVerticesData[9] = x2;
		mVerticesData[10] = y2;
		
		mVerticesData[0] = x1;
		mVerticesData[1] = y2;
		
		mVerticesData[6] = x2;
		mVerticesData[7] = y1;

		mVertices.put(mVerticesData);
		mVertices.position(0);
	}
	
	public void draw(float[] matrix) {
		if (mTexID > 0) {
			drawing.draw(matrix, mTexID, mVertices, 1.0f);
		}
	}
}
