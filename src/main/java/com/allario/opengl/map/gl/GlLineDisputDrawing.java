/*
 * Compiles a single-color shader program and draws caller-supplied vertices as independent line
 * segments at a given width, transforming them by a matrix. Its program and draw steps match
 * GlLineDrawing except for the primitive, which is GL_LINES here. The constructor requires a
 * current GL context.
 */
package com.allario.opengl.map.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GlLineDisputDrawing {
	private final String VertexShaderCode = "  uniform mat4 uMVPMatrix;                    attribute vec4 vPosition;                   void main()                                 {                                            gl_Position = uMVPMatrix * vPosition;      }                                         ";
	private final String FragmentShaderCode = "  precision  mediump  float;   uniform vec4 vColor;                           void main()                                    {                                               gl_FragColor = vColor;                        }                                            ";
	/**
	 * Protected handles let subclasses reuse the compiled program and its locations.
	 */
	protected int mPositionHandle;
	protected int mColorHandle;
	protected int mMVPMatrixHandle;
	protected int mProgramHandle;

	public GlLineDisputDrawing() {
		mProgramHandle = MyGlUtils.loadProgram(VertexShaderCode, FragmentShaderCode);
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "vPosition");
		mColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "vColor");
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
	}

	/**
	 * vertexCount is the vertex count given to glDrawArrays, which is twice the number of segments.
	 */
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, float[] color, float lineWidth) {
		GLES20.glUseProgram(mProgramHandle);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glUniform4fv(mColorHandle, 1, color, 0);
		// GL clamps widths outside the device's supported range, and the width stays set for later
		// line draws until changed.
		GLES20.glLineWidth(lineWidth);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
		// Disabling the attribute after drawing keeps the array off for other programs that share
		// this location.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
}
