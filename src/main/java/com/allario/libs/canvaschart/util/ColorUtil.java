package com.allario.libs.canvaschart.util;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * Scales only the HSV brightness, so 0.5 darkens the colour and keeps its hue.
	 */
	public static int getHSVColor(int color, final float value) {
		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);
		hsv[2] *= value;

		return Color.HSVToColor(hsv);
	}

	/**
	 * Random demo value from 0 to 100.
	 */
	public static double getRandomValue() {
		return Math.random() * 100;
	}
}
