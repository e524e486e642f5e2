/*
 * Gathers series, computes the overall min and max of their points, and rounds those into axis
 * limits. The rounding uses a SeriesMinMaxCorrector when one is set, otherwise it rounds to the
 * leading digit. The raw extremes are kept separately as the true min and max. Changes to the
 * series list must go through add or set, which recompute the limits; setTimes only stores the
 * list.
 */
package com.allario.libs.canvaschart.entity;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SeriesCollection {
	private List<ChartSerie> mSeries = new ArrayList<ChartSerie>();
	private List<String> mTimes = new ArrayList<String>();
	private double mMinValue;
	private double mMaxValue;
	private SeriesMinMaxCorrector mSeriesMinMaxCorrector;
	private double mTrueMinValue;
	private double mTrueMaxValue;

	public SeriesCollection(SeriesMinMaxCorrector seriesMinMaxCorrector) {
		this.mSeriesMinMaxCorrector = seriesMinMaxCorrector;
	}

	public SeriesCollection() {
		this(null);
	}

	public void add(ChartSerie serie) {
		mSeries.add(serie);
		onCollectionChange();
	}

	public void set(List<ChartSerie> series) {
		mSeries = series;
		onCollectionChange();
	}

	public void onCollectionChange() {
		// An empty series list leaves min at Double.MAX_VALUE and max at -Double.MAX_VALUE before
		// any correction.
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;

		for (ChartSerie serie : mSeries) {
			max = Math.max(max, serie.getPoints().getMaxValue());
			min = Math.min(min, serie.getPoints().getMinValue());
		}

		mTrueMinValue = min;
		mTrueMaxValue = max;

		if (mSeriesMinMaxCorrector != null) {
			Pair<Double, Double> pair = mSeriesMinMaxCorrector.correctMinMax(min, max);
			mMinValue = pair.first;
			mMaxValue = pair.second;
		} else {
			mMinValue = floorTo(min);
			mMaxValue = ceilTo(max);
		}

		checkForMinMaxEqual();
	}

	/**
	 * A flat range is widened by a tenth of its value each way, or by 1 at zero; e.g. limits of 5
	 * and 5 become about 4.5 and 5.5. The true extremes are widened only when the rounded limits
	 * already differ.
	 */
	private void checkForMinMaxEqual() {
		if (mMinValue == mMaxValue) {
			double y = (mMinValue != 0) ? Math.abs(mMinValue * 0.1f) : 1;
			mMinValue -= y;
			mMaxValue += y;
		} else if (mTrueMinValue == mTrueMaxValue) {
			double y = (mTrueMinValue != 0) ? Math.abs(mTrueMinValue * 0.1f) : 1;
			mTrueMinValue -= y;
			mTrueMaxValue += y;
		}
	}

	/**
	 * Rounds down to the leading digit, so 347 gives 300. Zero or negative input makes the result
	 * NaN, so it is returned unchanged. ceilTo works the same way upward, with 347 giving 400.
	 */
	public static double floorTo(double min) {
		double div = Math.pow(10, Math.floor(Math.log10(min)));
		double d = div * Math.floor(min / div);

		return !Double.isNaN(d) ? d : min;
	}

	public static double ceilTo(double d) {
		double div = Math.pow(10, Math.floor(Math.log10(d)));
		double c = div * Math.ceil(d / div);

		return !Double.isNaN(c) ? c : d;
	}

	public List<String> getTimes() {
		return mTimes;
	}

	public void setTimes(List<String> times) {
		this.mTimes = times;
	}

	public double getMinValue() {
		return mMinValue;
	}

	public double getMaxValue() {
		return mMaxValue;
	}

	public double getTrueMinValue() {
		return mTrueMinValue;
	}

	public double getTrueMaxValue() {
		return mTrueMaxValue;
	}

	public List<ChartSerie> getSeries() {
		return mSeries;
	}

	@Override
	public SeriesCollection clone() {
		// The new lists hold the same ChartSerie objects, and set recomputes the limits for the
		// copy.
		SeriesCollection newCollection = new SeriesCollection(getSeriesMinMaxCorrector());
		newCollection.setTimes(new ArrayList<String>(getTimes()));
		newCollection.set(new ArrayList<ChartSerie>(getSeries()));

		return newCollection;
	}

	public SeriesMinMaxCorrector getSeriesMinMaxCorrector() {
		return this.mSeriesMinMaxCorrector;
	}

	public static interface SeriesMinMaxCorrector {
		Pair<Double, Double> correctMinMax(double minValue, double maxValue);

		/**
		 * Returns the number of intervals produced by the last correctMinMax call.
		 */
		int getIntervalSize();
	}

	public static class DefaultAxisCorrector implements SeriesMinMaxCorrector {
		private int enterIntervalSize;
		private int exitIntervalSize;

		public DefaultAxisCorrector(int intervalSize) {
			this.enterIntervalSize = intervalSize;
		}

		@Override
		public Pair<Double, Double> correctMinMax(double minValue, double maxValue) {
			final int sectionsCount = this.enterIntervalSize;

			double delta;

			// A flat range at zero becomes 0 to 1; otherwise it is widened by a tenth each way so
			// the step is not zero.
			if (minValue == maxValue) {
				if (maxValue == 0) {
					maxValue = 1;
				} else {
					delta = Math.abs(0.1f * maxValue);

					minValue -= delta;
					maxValue += delta;
				}
			}

			// Chooses a step of 1, 2, 5 or 10 times a power of ten from the raw step, then snaps
			// both ends to it. Example: 0 to 87 in 5 sections gives a raw step of 17.4 and a
			// relative step of 1.74. That selects a step of 20, limits of 0 and 100, and 5
			// intervals.
			delta = (maxValue - minValue) / sectionsCount;

			double logFloor = Math.pow(10, Math.floor(Math.log10(delta)));
			double relativeDelta = delta / logFloor;

			if (relativeDelta <= 1.446071606) {
				delta = 1 * logFloor;
			} else if (relativeDelta <= 3.162145152) {
				delta = 2 * logFloor;
			} else if (relativeDelta <= 6.914707348) {
				delta = 5 * logFloor;
			} else {
				delta = 10 * logFloor;
			}

			minValue = Math.floor(minValue / delta) * delta;
			maxValue = Math.ceil(maxValue / delta) * delta;
			this.exitIntervalSize = (int) ((maxValue - minValue) / delta);

			return new Pair<Double, Double>(minValue, maxValue);
		}

		@Override
		public int getIntervalSize() {
			return this.exitIntervalSize;
		}
	}
}
