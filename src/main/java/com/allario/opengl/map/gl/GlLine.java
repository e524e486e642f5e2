/*
 * Copies a slice of a point list into a vertex buffer and draws it as a closed outline through a
 * static GlLineDrawing, choosing one of two stored colors per call; initGl must run before draw.
 */
package com.allario.opengl.map.gl;

import android.graphics.Color;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class GlLine {
	private FloatBuffer mVertexBuffer;
	private float[] colorData = { 0, 0, 0, 0f };
	private float[] colorNoData = { 0, 0, 0, 0f };
	private int mPointsCount;
	private static GlLineDrawing drawing;
	
	public static void initGl() {
		drawing = new GlLineDrawing();
	}

	public GlLine(List<PointF> vertex, int startIndex, int bordersPointsCount, int colorData, int colorNoData) {
		// The buffer is sized for bordersPointsCount points, but only the slice from startIndex is
		// written, and draw reads just that many.
		ByteBuffer bb = ByteBuffer.allocateDirect(bordersPointsCount * 3 * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder());
		mVertexBuffer = bb.asFloatBuffer();
		// The slice is [startIndex, bordersPointsCount); for example, start 2 and count 10 give
		// eight points at buffer offsets 0 through 23.
		mPointsCount = bordersPointsCount - startIndex;
		
		setColor(colorData, colorNoData);
		
		int b = 0;
		for (int i = startIndex; i < bordersPointsCount; ++i) {
			PointF point = vertex.get(i);
			mVertexBuffer.put(b++, point.x);
			mVertexBuffer.put(b++, point.y);
			mVertexBuffer.put(b++, 0.0f);
		}
		mVertexBuffer.position(0);
	}

	/**
	 * Each ARGB channel is scaled from 0..255 to 0..1, the range the shader's vColor expects.
	 */
	public void setColor(int iColorData, int iColorNoData) {
		colorData[0] = Color.red(iColorData) / 255f;
		colorData[1] = Color.green(iColorData) / 255f;
		colorData[2] = Color.blue(iColorData) / 255f;
		colorData[3] = Color.alpha(iColorData) / 255f;
		
		colorNoData[0] = Color.red(iColorNoData) / 255f;
		colorNoData[1] = Color.green(iColorNoData) / 255f;
		colorNoData[2] = Color.blue(iColorNoData) / 255f;
		colorNoData[3] = Color.alpha(iColorNoData) / 255f;
	}

	public void draw(float[] mvpMatrix, float lineWidth, boolean useDataColor) {
		drawing.draw(mvpMatrix, mVertexBuffer, mPointsCount, useDataColor ? colorData : colorNoData, lineWidth);
	}
}
