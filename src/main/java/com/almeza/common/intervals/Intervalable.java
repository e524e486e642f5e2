/*
 * Contract for one interval: its label, its colour as int or float array, and a membership test
 * for a value.
 */
package com.almeza.common.intervals;

public interface Intervalable {
	public String getIntervalText();
	public int getIntervalColor();
	boolean isValueBelongsInterval(double doubleValue);
	public float[] getIntervalColorAsArray();
}
