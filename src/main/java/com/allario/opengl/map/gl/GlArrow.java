/*
 * Keeps an arrow body and a caption box as two vertex buffers that share one index buffer, and
 * draws either one through a static GLTriangleDrawing. A flag picks which one. A label text and a
 * tail point are kept for callers to place text.
 */
package com.allario.opengl.map.gl;

import android.graphics.Color;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class GlArrow {
	private float[] color = new float[4];
	private float[] colorCaption = new float[4];
	private ShortBuffer drawListBuffer;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mVertexCaptionBuffer;
	private String mName;
	private String mValue;
	private int mDrawLength;
	private PointF mPointofTail;
	private static GLTriangleDrawing drawing;

	public GlArrow(List<PointF> vertex, int color, String name, String dataValue, PointF tail, List<PointF> pointsCaption) {
		mName = name;
		mValue = dataValue;
		List<Short> draworder = new ArrayList<Short>();
		// Indices 0-5 form a quad over vertices 0-3, and 6-11 add triangles 4-5-6 and 5-7-6. Arrow
		// draws use all twelve, so the arrow vertex list needs eight points, while caption draws
		// read only the first six.
		draworder.add((short) (0));
		draworder.add((short) (1));
		draworder.add((short) (2));
		draworder.add((short) (0));
		draworder.add((short) (2));
		draworder.add((short) (3));
		// caption
		draworder.add((short) (4));
		draworder.add((short) (5));
		draworder.add((short) (6));
		draworder.add((short) (5));
		draworder.add((short) (7));
		draworder.add((short) (6));

		mDrawLength = draworder.size();
		// The caption color is a fixed constant here; setColor can replace both colors later.
		setColor(color, 0xAA151515);
		ByteBuffer bb = ByteBuffer.allocateDirect(vertex.size() * 3 * 4); // 4 bytes per float
		bb.order(ByteOrder.nativeOrder());
		mVertexBuffer = bb.asFloatBuffer();

		ByteBuffer bb2 = ByteBuffer.allocateDirect(8 * 6); // room for 4 caption points of 3 floats each
		bb2.order(ByteOrder.nativeOrder());
		mVertexCaptionBuffer = bb2.asFloatBuffer();

		// The tail is copied, so later changes to the caller's PointF do not move it.
		mPointofTail = new PointF(tail.x, tail.y);

		int i = 0;
		for (PointF point : vertex) {
			mVertexBuffer.put(i++, point.x);
			mVertexBuffer.put(i++, point.y);
			mVertexBuffer.put(i++, 0.0f);
		}
		mVertexBuffer.position(0);

		// caption
		i = 0;
		// Absolute puts past the twelve-float limit throw IndexOutOfBoundsException, so
		// pointsCaption may hold at most four points.
		for (PointF point : pointsCaption) {
			mVertexCaptionBuffer.put(i++, point.x);
			mVertexCaptionBuffer.put(i++, point.y);
			mVertexCaptionBuffer.put(i++, 0.0f);
		}
		mVertexCaptionBuffer.position(0);
		// draworder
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

	/**
	 * Scales each ARGB channel from 0..255 to 0..1 for the shader's vColor; for example, a channel
	 * of 255 becomes 1.0.
	 */
	public void setColor(int iColor, int captColor) {
		color[0] = Color.red(iColor) / 255f;
		color[1] = Color.green(iColor) / 255f;
		color[2] = Color.blue(iColor) / 255f;
		color[3] = Color.alpha(iColor) / 255f;

		colorCaption[0] = Color.red(captColor) / 255f;
		colorCaption[1] = Color.green(captColor) / 255f;
		colorCaption[2] = Color.blue(captColor) / 255f;
		colorCaption[3] = Color.alpha(captColor) / 255f;
	}

	/**
	 * true draws the caption box in colorCaption with six indices, and false draws the arrow in
	 * color with all twelve.
	 */
	public void draw(float[] matrix, boolean drawField) {
		if (drawField)
			drawing.draw(matrix, mVertexCaptionBuffer, drawListBuffer, 6, colorCaption);
		else
			drawing.draw(matrix, mVertexBuffer, drawListBuffer, mDrawLength, color);
	}

	public String getDrawText() {
		return mName + " " + mValue;
	}

	public PointF getTail() {
		return mPointofTail;
	}
}
