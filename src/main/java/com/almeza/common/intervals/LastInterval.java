/*
 * Open-ended highest interval: a value belongs when at or above lower, so lower itself is
 * included, matching the label's ">= " prefix.
 */
package com.almeza.common.intervals;

/**
 * Every value at or above the lower bound.
 */
public class LastInterval extends AbstractInterval {

	private double lower;

	public LastInterval(double lower, int intervalDigits, int color) {
		super(intervalDigits, color);
		this.lower = lower;
	}

	public String getIntervalText() {
		return ">= " + formatIntervals(lower);
	}

	public boolean isValueBelongsInterval(double doubleValue) {
		return doubleValue >= lower;
	}
}
