/*
 * Keeps one shared store of per-country values over time and turns them into colored intervals for
 * the map. Callers use reInit to set the no-data color and clear old data, add values one by one,
 * and then call generateIntervals. Until then, color lookups return the no-data color and isData
 * reports false. Interval bounds come from the sorted distinct values. Each country is colored by
 * the first interval that accepts its value at the requested time, or by the error color if none
 * does.
 */
package com.almeza.common.map;

import com.allario.opengl.map.gl.MyGlUtils;
import com.almeza.common.intervals.ExactInterval;
import com.almeza.common.intervals.FirstInterval;
import com.almeza.common.intervals.Intervalable;
import com.almeza.common.intervals.LastInterval;
import com.almeza.common.intervals.MediumInterval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class MapXMLObjects {

	private Map<String, MapDataItem> mDataItems = new LinkedHashMap<String, MapDataItem>(); 
	private Set<TimeObject> mTimes = new HashSet<TimeObject>();
	// цвет, которым будут красится страны без данных
	private float mNoDataColorArray[] = new float[4];
	private float mErrorColorArray[] = new float[4];

	private boolean isReadyToColorMap = false;

	private static final int DEFAULT_INTERVALS_COUNT = 5;
	private List<Intervalable> mIntervals;
	
	private static final MapXMLObjects _instance = new MapXMLObjects();

	public static MapXMLObjects getInstance() {
		return _instance;
	}
	/**
	 * Resets the ready flag but keeps the previous interval list; lookups return the no-data color
	 * until generateIntervals runs on the new data.
	 */
	public synchronized void reInit(int noDataColor) {
		MyGlUtils.initColorArray(mNoDataColorArray, noDataColor);
		MyGlUtils.initColorArray(mErrorColorArray, MapColorScheme.MAP_ERROR_COLOR);
		isReadyToColorMap = false;
		if (mDataItems != null) mDataItems.clear();
		if (mTimes != null) mTimes.clear();
	}

	/**
	 * Every time seen is recorded for getAvailableTimes; a repeated country and time pair
	 * overwrites the earlier value inside MapDataItem.
	 */
	public void add(String countryCode, TimeObject time, double value) {
		mTimes.add(time);
		MapDataItem item = mDataItems.get(countryCode);
		if (item == null) {
			item = new MapDataItem(countryCode, time, value);
			mDataItems.put(countryCode, item);
			return;
		} else {
			item.add(time, value);
		}

	}

	/**
	 * Values pass through float into a TreeSet, so the result is ascending with duplicates
	 * removed, including doubles that become equal as floats.
	 */
	private List<Double> fillUnicDataValues() {
		List<Double> intervalsData = new ArrayList<Double>();

		SortedSet<Float> data = new TreeSet<Float>();
		// заполняем все значения для всех стран, чтобы убрать сколько угодно идентичностей
		for (MapDataItem item : mDataItems.values()) {
			Collection<Double> values = item.getValues();
			for (Double value : values) {
				data.add(value.floatValue());
			}
		}

		Double dValue;
		for (Float floatValue : data) {
			dValue = Double.valueOf((double)(floatValue));
			intervalsData.add(dValue);
		}
		
		return intervalsData;
	}

	public List<Intervalable> getIntervals() {
		return mIntervals;
	}
	
	/**
	 * With five or fewer distinct values, each one gets its own exact interval. Otherwise five
	 * intervals are cut at ranks spaced by (n - 1) / 5. For 11 values the step is 2.0, so the
	 * first interval ends at index 2, the middle ones span indices 2-4, 4-6 and 6-8, and the last
	 * starts at index 8. Each interval takes the next color from the scheme list in order.
	 */
	public void generateIntervals() {
		List<Integer> colors = MapColorScheme.colorsList;
		final int intervalDigits = -1;

		Iterator<Integer> colorIter = colors.iterator();

		List<Intervalable> res = new ArrayList<Intervalable>();

		List<Double> dataValues = fillUnicDataValues();

		if (dataValues.size() <= DEFAULT_INTERVALS_COUNT) {// мало данных для работы
			for (Double dv : dataValues) {
                res.add(new ExactInterval(dv, intervalDigits, colorIter.next()));

            }
		} else {
			final int intervalsCount = 5;
			float intervarSize = ((float) (dataValues.size() - 1)) / intervalsCount;
			int firstPointIndex =  Math.round(intervarSize);

			final double pointFirst = NumberUtil.roundDoubleValue(dataValues.get(firstPointIndex), intervalDigits);
			res.add(new FirstInterval(pointFirst, intervalDigits, colorIter.next()));
			
			double pointPrev, pointCurrent = 0;
			pointPrev = NumberUtil.roundDoubleValue(dataValues.get(firstPointIndex), intervalDigits);
			for (int i = 2;i < DEFAULT_INTERVALS_COUNT; i++) {
				pointCurrent = NumberUtil.roundDoubleValue(dataValues.get(Math.round(i * intervarSize)), intervalDigits);
				res.add(new MediumInterval(pointPrev, pointCurrent, intervalDigits, colorIter.next()));
				pointPrev = pointCurrent;
			}
			res.add(new LastInterval(pointCurrent, intervalDigits, colorIter.next()));
		}
			
		this.mIntervals = res;
		this.isReadyToColorMap = true;
	}
	
	/**
	 * When several intervals accept a value, the earlier one in list order wins; when none does,
	 * the error color is returned.
	 */
	private float[] getColorArray(double value) {

        for (Intervalable interval : mIntervals) {
            if (interval.isValueBelongsInterval(value)) return interval.getIntervalColorAsArray();
        }
        return mErrorColorArray;
	}

	/**
	 * Scans every item for a matching code; returns null for a null code, an unknown country or a
	 * time with no value.
	 */
	public synchronized Double getValueforCountryOrNull(String countryISO, TimeObject time) {
		if (countryISO != null) {

			for (MapDataItem item : mDataItems.values()) {
				if (item.getCountryCode().equals(countryISO)) {
					Double byYear = item.getByYear(time);
					if (byYear != null) {
						return byYear;
					}
				}
			}
		}
		return null;
	}

	public boolean isData(String id, TimeObject current) {
		if (!this.isReadyToColorMap)
			return false;
		return getValueforCountryOrNull(id, current) != null;
	}

	/**
	 * Returns the internal set itself, so later add or reInit calls change what callers hold;
	 * MapComponent copies it before sorting.
	 */
	public Set<TimeObject> getAvailableTimes() {
		return mTimes;

	}
	
	public float[] getGLColorForCountryOnMap(String id, TimeObject current) {
	    if (!this.isReadyToColorMap)
			return this.mNoDataColorArray;

		Double value = getValueforCountryOrNull(id, current);
		return value == null ? this.mNoDataColorArray : getColorArray(value.doubleValue());
	}
}
