/*
 * Base for legend intervals. It stores the interval's colour and its decimal-digit count, turns
 * the colour into a four-float array once in the constructor, and formats boundary values for
 * subclasses.
 */
package com.almeza.common.intervals;

import com.allario.opengl.map.gl.MyGlUtils;
import com.almeza.common.map.NumberUtil;

public abstract class AbstractInterval implements Intervalable {

	private int intervalDigits;
	private int color;
	private float[] colorArray = new float[4];
	
	public AbstractInterval(int intervalDigits, int color) {
		this.intervalDigits = intervalDigits;
		this.color = color;
		MyGlUtils.initColorArray(colorArray, color);
	}
	
	public int getIntervalColor() {
		return color;
	}
	
	/**
	 * With intervalDigits 2, the value 3.14159 becomes "3.14", using the default locale. Any
	 * negative digit count hands formatting to NumberUtil.
	 */
	protected String formatIntervals(double doubleValue) {
		String text;
		if (intervalDigits > -1) {
			String formatStr = "%." + intervalDigits + "f";
			text = String.format(formatStr, doubleValue);
		} else {
			text = NumberUtil.formatIntervals(doubleValue);
		}
		return text;
	}
	
	/**
	 * Returns the same array instance on every call, so callers share it.
	 */
	public float[] getIntervalColorAsArray() {
		return colorArray;
	}
}
