/*
 * Copies every point of a list into a vertex buffer and draws it in one color through a static
 * GlLineDisputDrawing, which must be created by initGl first. Each consecutive pair of points
 * forms its own line segment.
 */
package com.allario.opengl.map.gl;

import android.graphics.Color;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class GlLineDisput {
	private FloatBuffer mVertexBuffer;
	private float[] color = { 0, 0, 0, 0f };
	private int mPointsCount;
	private static GlLineDisputDrawing drawing;

	public static void initGl() {
		drawing = new GlLineDisputDrawing();
	}

	public GlLineDisput(List<PointF> vertex, int color) {
		ByteBuffer bb = ByteBuffer.allocateDirect(vertex.size() * 3 * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder());
		mVertexBuffer = bb.asFloatBuffer();
		// With an odd count the last point has no partner and is not drawn.
		mPointsCount = vertex.size();
		setColor(color);
		int i = 0;
		for (int b = 0; b < mPointsCount; ++b) {
			PointF point = vertex.get(b);
			mVertexBuffer.put(i++, point.x);
			mVertexBuffer.put(i++, point.y);
			mVertexBuffer.put(i++, 0.0f);
		}
		mVertexBuffer.position(0);
	}

	public void setColor(int iColor) {
		color[0] = Color.red(iColor) / 255f;
		color[1] = Color.green(iColor) / 255f;
		color[2] = Color.blue(iColor) / 255f;
		color[3] = Color.alpha(iColor) / 255f;
	}

	public void draw(float[] mvpMatrix, float lineWidth) {
		drawing.draw(mvpMatrix, mVertexBuffer, mPointsCount, color, lineWidth);
	}
}
