/*
 * Open-ended lowest interval: a value belongs only when strictly below upper, so upper itself is
 * excluded; the label shows the bound after "< ".
 */
package com.almeza.common.intervals;

/**
 * Every value below the upper bound.
 */
public class FirstInterval extends AbstractInterval {

	private double upper;

	public FirstInterval(double upper, int intervalDigits, int color) {
		super(intervalDigits, color);
		this.upper = upper;
	}

	public String getIntervalText() {
		return "< " + formatIntervals(upper);
	}

	public boolean isValueBelongsInterval(double doubleValue) {
		return doubleValue < upper;
	}
}
