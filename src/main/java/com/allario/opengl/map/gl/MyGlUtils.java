package com.allario.opengl.map.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.almeza.common.util.Logg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared GL helpers. Only loadProgram and loadTexture need a current GL context.
 */
public class MyGlUtils {

	/**
	 * Fills out with R, G, B, A scaled from 0-255 to 0-1, the order glClearColor and the shaders
	 * take.
	 */
	public static void initColorArray(float[] out, int color) {
		out[0] = Color.red(color) / 255f;
		out[1] = Color.green(color) / 255f;
		out[2] = Color.blue(color) / 255f;
		out[3] = Color.alpha(color) / 255f;
	}

	/**
	 * Compiles both shaders and links them; a failed step is logged and the handle returned anyway.
	 */
	public static int loadProgram(String vertexShader, String fragmentShader) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Logg.e(" link program: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Logg.e(" compile shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * No mipmaps and clamped edges, so bitmaps of any size (the legend) are sampled in GLES2.
	 */
	public static int loadTexture(Bitmap bmp) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		return textures[0];
	}

	/**
	 * Direct native-order buffer holding the array, positioned at 0.
	 */
	public static FloatBuffer initFloatBuffer(float[] inFloatArray) {
		FloatBuffer res = ByteBuffer.allocateDirect(inFloatArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		res.put(inFloatArray).position(0);
		return res;
	}

	public static boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}
}
