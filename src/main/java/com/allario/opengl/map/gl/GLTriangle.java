/*
 * Packs 2D points into an xyz vertex buffer with z set to 0, and packs indices into a short
 * buffer. It then fills them as triangles in a color chosen by the caller, through a static
 * GLTriangleDrawing that initGl must create before draw.
 */
package com.allario.opengl.map.gl;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class GLTriangle {
	private FloatBuffer mVertexBuffer;
	private ShortBuffer drawListBuffer;
	private int mDrawLength;
	private static GLTriangleDrawing drawing;

	public GLTriangle(List<PointF> vertex, List<Short> draworder) {
		// Every three indices form one triangle, and each index must refer to an existing vertex.
		mDrawLength = draworder.size();

		ByteBuffer bb = ByteBuffer.allocateDirect(vertex.size() * 3 * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder());
		mVertexBuffer = bb.asFloatBuffer();
		int i = 0;
		for (PointF point : vertex) {
			mVertexBuffer.put(i++, point.x);
			mVertexBuffer.put(i++, point.y);
			mVertexBuffer.put(i++, 0.0f);
		}
		mVertexBuffer.position(0);

		ByteBuffer dlb = ByteBuffer.allocateDirect(draworder.size() * 2); // 2 = size of short in bytes
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		i = 0;
		for (Short value : draworder) {
			drawListBuffer.put(i++, value);
		}
		drawListBuffer.position(0);
	}

	public static void initGl() {
		drawing = new GLTriangleDrawing();
	}
	
	public void draw(float[] mvpMatrix, float[] colorArray) {
		drawing.draw(mvpMatrix, mVertexBuffer, drawListBuffer, mDrawLength, colorArray);
	}
}
