/*
 * Owns one compiled shader program that draws a textured quad, multiplying each sampled texel by a
 * uniform color whose alpha the caller sets. The constructor must run with a GL context current;
 * it looks up the locations and builds the shared index and texture-coordinate buffers, and draw
 * binds a caller's vertices and texture to them.
 */
package com.allario.opengl.map.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLTextureDrawing {
	private String vShaderStr = "  uniform mat4 u_MVPMatrix;                                         \n"
			+ "  attribute vec4 a_position;                                \n" + "  attribute vec2 a_texCoord;                                \n"
			+ "  varying vec2 v_texCoord;                                  \n" + "  void main()                                               \n"
			+ "  {                                                         \n" + "     gl_Position = u_MVPMatrix * a_position;                \n"
			+ "     v_texCoord = a_texCoord;                               \n" + "  }                                                         \n";

	// Fragment shader
	private String fShaderStr = "  precision mediump float;                                               \n"
			+ "  varying vec2 v_texCoord;                                       \n" + "  uniform sampler2D s_baseMap;                                   \n"
			+ "  uniform vec4 vColor;                                           \n" + "  void main()                                                    \n"
			+ "  {                                                              \n"
			+ "     gl_FragColor = vColor * texture2D(s_baseMap,v_texCoord );   \n" + "  }                                                              \n";

	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the four quad corners, and draw always reads all six
	 * indices.
	 */
	private final short mIndicesData[] = { 0, 1, 2, 0, 2, 3 };
	/**
	 * One coordinate pair per quad corner, in the caller's vertex order, so vertex 0 samples the
	 * texture's (0,0) corner.
	 */
	private float mTextureData[] = { 0.0f, 0.0f, // TexCoord 0
			0.0f, 1.0f, // TexCoord 1
			1.0f, 1.0f, // TexCoord 2
			1.0f, 0.0f  // TexCoord 3
	};
	/**
	 * White, with only alpha replaced on each draw, so the texture color passes through and only
	 * opacity varies.
	 */
	private float[] mColorArray = { 1f, 1f, 1f, 1f };
	// Handle to a program object
	private int mProgramObject;
	private int mPositionLoc;
	private int mTexCoordLoc;
	private int mBaseMapLoc;
	private int mMVPMatrixHandle;
	private int mColorLoc;
	private ShortBuffer mIndices;
	private FloatBuffer mTextures;
	
	public GLTextureDrawing() {
		mProgramObject = MyGlUtils.loadProgram(vShaderStr, fShaderStr);
		mPositionLoc = GLES20.glGetAttribLocation(mProgramObject, "a_position");
		mTexCoordLoc = GLES20.glGetAttribLocation(mProgramObject, "a_texCoord");
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_MVPMatrix");
		mColorLoc = GLES20.glGetUniformLocation(mProgramObject, "vColor");
		mBaseMapLoc = GLES20.glGetUniformLocation(mProgramObject, "s_baseMap");

		// Two bytes per short; native order matters because GL reads the direct buffer as raw
		// memory.
		mIndices = ByteBuffer.allocateDirect(mIndicesData.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(mIndicesData).position(0);
		mTextures = InitFloatBuffer(mTextureData);
	}

	/**
	 * vertexBuffer must hold at least four vertices of three floats each, since the indices reach
	 * vertex 3.
	 */
	public void draw(float[] matrix, int textID, FloatBuffer vertexBuffer, float alpha) {
		GLES20.glUseProgram(mProgramObject);
		// A 12-byte stride is three packed floats per position; the 8-byte stride below is two
		// floats per texture coordinate.
		GLES20.glVertexAttribPointer(mPositionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mTextures);
		mColorArray[3] = alpha;
		GLES20.glUniform4fv(mColorLoc, 1, mColorArray, 0);
		GLES20.glEnableVertexAttribArray(mPositionLoc);
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);
		
		// The sampler uniform is set to unit 0, the same unit the texture is bound to here.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textID);
		GLES20.glUniform1i(mBaseMapLoc, 0);

		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, matrix, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);
	}
	
	/**
	 * Copies the array into a native-order direct buffer and rewinds it, so GL reads from the
	 * first float.
	 */
	private FloatBuffer InitFloatBuffer(float[] inFloatArray) {
		FloatBuffer res = ByteBuffer.allocateDirect(inFloatArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		res.put(inFloatArray).position(0);
		return res;
	}
}
