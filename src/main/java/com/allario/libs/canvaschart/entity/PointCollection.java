/*
 * Keeps points in insertion order and also by axis label, and recomputes the min and max value
 * after every add by scanning all points. A repeated label keeps both points in the list, but the
 * map keeps only the latest. With no points, min stays Double.MAX_VALUE and max stays
 * -Double.MAX_VALUE.
 */
package com.allario.libs.canvaschart.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PointCollection {
	private List<ChartPoint> mPoints = new ArrayList<ChartPoint>();
	private Map<String, ChartPoint> mPointsByTime = new HashMap<String, ChartPoint>();
	private double mMinValue;
	private double mMaxValue;

	public void add(ChartPoint point) {
		mPoints.add(point);
		mPointsByTime.put(point.getAxisLabel(), point);

		onCollectionChange();
	}

	public void onCollectionChange() {
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;

		for (ChartPoint point : mPoints) {
			max = Math.max(max, point.getValue());
			min = Math.min(min, point.getValue());
		}

		mMinValue = min;
		mMaxValue = max;
	}

	public double getMinValue() {
		return mMinValue;
	}

	public double getMaxValue() {
		return mMaxValue;
	}

	public List<ChartPoint> getPoints() {
		return mPoints;
	}

	public ChartPoint get(String time) {
		return mPointsByTime.get(time);
	}

	/**
	 * The labels come from a HashMap key set, so they are returned in no set order.
	 */
	public Set<String> getAxisLabels() {
		return mPointsByTime.keySet();
	}
}
