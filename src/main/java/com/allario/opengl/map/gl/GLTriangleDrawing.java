/*
 * Compiles a shader program that transforms positions by a matrix and paints every fragment in one
 * uniform color. It uses that program to fill indexed triangles from buffers the caller supplies.
 * The constructor needs a current GL context, and draw enables the position attribute only for the
 * length of one call.
 */
package com.allario.opengl.map.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLTriangleDrawing {
	/**
	 * The shader source is a single line; GLSL treats the padding spaces as ordinary whitespace.
	 */
	private final String VertexShaderCode = "  uniform mat4 uMVPMatrix;                         attribute vec4 vPosition;                        void main()                                      {                                                 gl_Position = uMVPMatrix * vPosition;           }                                              ";
	private final String FragmentShaderCode = "  precision  mediump  float;     uniform vec4 vColor;                             void main()                                      {                                                 gl_FragColor = vColor;                          }                                              ";
	private int mPositionHandle;
	private int mColorHandle;
	private int mMVPMatrixHandle;
	private int mProgramHandle;

	public GLTriangleDrawing() {
		mProgramHandle = MyGlUtils.loadProgram(VertexShaderCode, FragmentShaderCode);
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "vPosition");
		mColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "vColor");
	}

	/**
	 * indexCount reaches glDrawElements as the index count, so it must be three times the
	 * number of triangles.
	 */
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, ShortBuffer drawOrderBuffer, int indexCount, float[] color) {
		GLES20.glUseProgram(mProgramHandle);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		// Vertices are read as three packed floats, 12 bytes apart, starting at the buffer's
		// current position.
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glUniform4fv(mColorHandle, 1, color, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
		// Disabling the array here keeps it from staying on for other programs that use the same
		// attribute location.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
}
