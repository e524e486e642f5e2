package com.almeza.common.intervals;

/**
 * A single value. It is compared at float precision, because the map's distinct values are
 * narrowed to float while the colour lookup passes the original double.
 */
public class ExactInterval extends AbstractInterval {

	private double value;

	public ExactInterval(double value, int intervalDigits, int color) {
		super(intervalDigits, color);
		this.value = value;
	}

	public String getIntervalText() {
		return formatIntervals(value);
	}

	public boolean isValueBelongsInterval(double doubleValue) {
		return (float) doubleValue == (float) value;
	}
}
