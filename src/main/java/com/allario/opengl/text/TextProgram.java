/*
 * Holds GLSL ES source for a text-drawing program whose texture acts as a glyph coverage mask
 * tinted by one color, and passes both sources to MyGlUtils.loadProgram, returning the int it
 * yields.
 */
package com.allario.opengl.text;

import com.allario.opengl.map.gl.MyGlUtils;

public class TextProgram {

	/**
	 * Each vertex picks one of 24 matrices by a float attribute truncated to int, so quads with
	 * different transforms can share one draw call; indexes must stay within 0 to 23.
	 */
	private static final String vertex =

	"  uniform mat4 u_MVPMatrix[24];                               \n"
			+ "  attribute float a_MVPMatrixIndex;                           \n"
			+ "  attribute vec4 a_Position;                                  \n"
			+ "  attribute vec2 a_TexCoordinate;                             \n"
			+ "  varying vec2 v_TexCoordinate;                               \n"
			+ "  void main()                                                 \n"
			+ " {                                                            \n"
			+ "  int mvpMatrixIndex = int(a_MVPMatrixIndex);                 \n"
			+ "  v_TexCoordinate = a_TexCoordinate;                          \n"
			+ "   gl_Position = u_MVPMatrix[mvpMatrixIndex] * a_Position;    \n" + " }                                                            \n";

	/**
	 * Only the texture's alpha channel is used, scaling the whole color: alpha 0.5 with u_Color
	 * (1,0,0,1) gives (0.5,0,0,0.5).
	 */
	private static final String fragment =

	"  uniform sampler2D u_Texture;                                         \n"
			+ "  precision  mediump  float;                         \n"
			+

			"  uniform vec4 u_Color;                                                \n"
			+ "  varying vec2 v_TexCoordinate;                                        \n"
			+ "  void main()                                                          \n"
			+ " {                                                                     \n"
			+ "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).w * u_Color;   "
			+

			" \n"
			+ " }                                                                     \n";

	/**
	 * Nothing is cached here, so callers keep the returned handle.
	 */
	public static int load() {

		return MyGlUtils.loadProgram(vertex, fragment);
	}

}
