package com.almeza.common.intervals;

/**
 * Values from the lower bound, inclusive, up to the upper bound, exclusive.
 */
public class MediumInterval extends AbstractInterval {

	private double lower;
	private double upper;

	public MediumInterval(double lower, double upper, int intervalDigits, int color) {
		super(intervalDigits, color);
		this.lower = lower;
		this.upper = upper;
	}

	public String getIntervalText() {
		return formatIntervals(lower) + " - " + formatIntervals(upper);
	}

	public boolean isValueBelongsInterval(double doubleValue) {
		return doubleValue >= lower && doubleValue < upper;
	}
}
