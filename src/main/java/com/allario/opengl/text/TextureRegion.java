package com.allario.opengl.text;

/**
 * Stores a rectangular region of a texture as normalized texture coordinates.
 */
class TextureRegion {

	public float u1, v1;
	public float u2, v2;

	/**
	 * Converts a pixel rectangle to 0..1 coordinates; x 64, width 32 on 256 give 0.25 and 0.375.
	 */
	public TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
		this.u1 = x / texWidth;
		this.v1 = y / texHeight;
		this.u2 = this.u1 + width / texWidth;
		this.v2 = this.v1 + height / texHeight;
	}
}
