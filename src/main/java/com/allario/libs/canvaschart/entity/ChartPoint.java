/*
 * Holds one data point: a title, an axis label that PointCollection uses as its key, a numeric
 * value and an optional preformatted value string, plus a back-reference to the series that
 * ChartSerie.add sets.
 */
package com.allario.libs.canvaschart.entity;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;

public class ChartPoint extends ChartAttrContainer {
	private String mTitle;
	private String mAxisLabel;
	private double mValue;
	private ChartSerie mSerie;
	private String mValueStr;

	public ChartPoint(ChartAttrContainer container, String title, String axisLabel, double value) {
		this(container, title, axisLabel, value, null);
	}

	public ChartPoint(ChartAttrContainer container, String title, String axisLabel, double value, String valueStr) {
		super(container);

		mTitle = title;
		mAxisLabel = axisLabel;
		mValue = value;
		mValueStr = valueStr;
	}

	public String getTitle() {
		return mTitle;
	}

	public double getValue() {
		return mValue;
	}

	public String getAxisLabel() {
		return mAxisLabel;
	}

	public ChartSerie getSerie() {
		return mSerie;
	}

	public void setSerie(ChartSerie value) {
		mSerie = value;
	}

	/**
	 * Falls back to the double's default text when no string was given, e.g. a value of 3 becomes
	 * "3.0".
	 */
	public String getValueStr() {
		return (mValueStr == null) ? String.valueOf(mValue) : mValueStr;
	}
}
