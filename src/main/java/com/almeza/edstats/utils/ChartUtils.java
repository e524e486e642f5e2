/*
 * Turns database rows of indicator values into chart data and shows the tap hint for chart points.
 * createSeriesCollection builds one colored series per indicator or per country, then picks the
 * time axis: the sorted labels that occur for bar charts, or a continuous year range for line
 * charts. createRankSeriesCollection builds one single-series collection per date instead, with
 * the countries ordered by value. Both label points in opposite ways (title and axis label swap
 * roles), and showHint reads them back according to its isRankChart flag.
 */
package com.almeza.edstats.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.allario.chart.data.ViewType;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.popup.PopupInterface;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.window.MetaDataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartUtils {
	/**
	 * Series colors in assignment order; the list has 15 entries, and one value appears twice.
	 */
	public static final List<Integer> DEFAULT_COLORS = Arrays.asList(0xFF45AEE3, 0xFF009CA7,
	    0xFF04AA4F, 0xFF862C8E, 0xFFA774B0, 0xFF68C6EC, 0xFF009CA7, 0xFF00AB50, 0xFFF68D28, 0xFF7DB8C1, 0xFFF37D4F,
	    0xFFFCB615, 0xFFFECE75, 0xFFE91F2E, 0xFFF8C0AE);

	/**
	 * Values sharing an element code go into one series, in input order, so the series order
	 * follows the first time each code appears in indicatorValues.
	 */
	public static SeriesCollection createSeriesCollection(CustomQuery query, List<IndicatorValue> indicatorValues) {
		boolean isMrvEnable = query.getEndYear() == Config.MRV_YEAR;
		List<Integer> colorList = new ArrayList<Integer>(DEFAULT_COLORS);

		SeriesCollection seriesCollection = new SeriesCollection(new SeriesCollection.DefaultAxisCorrector(4));
		Map<String, ChartSerie> seriesMap = new HashMap<String, ChartSerie>();
		Set<String> timesSet = new HashSet<String>();
		for (IndicatorValue value : indicatorValues) {
			CodeNameItem element = getElement(query.isByCountry(), value);

			ChartSerie chartSerie = seriesMap.get(element.getCode());
			if (chartSerie == null) {
				chartSerie = new ChartSerie(element.getName());
				// The new series takes the head of colorList, and the list is then rotated one
				// step left, so series get the palette in order and the sixteenth series wraps
				// back to the first color.
				chartSerie.set("color", colorList.get(0));
				seriesMap.put(element.getCode(), chartSerie);
				seriesCollection.add(chartSerie);
				// move first element at the end of list
				Collections.rotate(colorList, -1);
			}

			// A value is labeled "MRV" only when it is flagged as MRV and the query's end year is
			// Config.MRV_YEAR; otherwise its numeric date becomes the label, e.g. 2012 becomes
			// "2012".
			String time = String.valueOf(value.isMrv() && isMrvEnable ? "MRV" : value.getDate());
			timesSet.add(time);
			chartSerie.add(new ChartPoint(chartSerie, element.getName(), time, value.getValue(), value.getValueAsString()));
		}

		// Bars show only the labels that really occur, while lines get every year in the span, so
		// years with no data still take a slot.
		seriesCollection.setTimes(query.getViewType() == ViewType.CHARTBARS ? createBarChartTimeList(timesSet)
																	: createLineChartTimeList(query, indicatorValues));

		return seriesCollection;
	}

	private static List<String> createLineChartTimeList(CustomQuery query, List<IndicatorValue> indicatorValues) {
		List<String> res;

		// When both ends of the query are MRV, the axis is the single label "MRV".
		if (query.getStartYear() == Config.MRV_YEAR && query.getEndYear() == Config.MRV_YEAR) {
			res = Arrays.asList("MRV");
		} else {
			// This reads the first and last entries as the smallest and largest dates, so the list
			// must be non-empty and ordered by date; dates 2010 and 2013 give "2010", "2011",
			// "2012", "2013".
			int minYear = indicatorValues.get(0).getDate();
			int maxYear = indicatorValues.get(indicatorValues.size() - 1).getDate();
			res = new ArrayList<String>();
			for (int i = minYear; i <= maxYear; i++) {
				res.add(String.valueOf(i));
			}
		}

		return res;
	}

	private static List<String> createBarChartTimeList(Set<String> timesSet) {
		List<String> res = new ArrayList<String>(timesSet);
		Collections.sort(res, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// Labels are compared as strings with "MRV" always last, e.g. {"2012", "MRV",
				// "2010"} sorts to "2010", "2012", "MRV".
				return lhs.equals("MRV") ? 1 : rhs.equals("MRV") ? -1 : lhs.compareTo(rhs);
			}
		});

		return res;
	}

	/**
	 * Return map<year, SeriesCollection>, SeriesCollection contain ChartSerie for one year, whose countries are sorted
	 * by value descending
	 */
	public static Map<String, SeriesCollection> createRankSeriesCollection(List<IndicatorValue> indicatorValues) {
		// Values are grouped by date; MRV values go under the string form of Config.MRV_YEAR. Each
		// series is named after the indicator of the first value seen for its date. The result is
		// a HashMap, so its iteration order does not follow the dates.
		Map<String, SeriesCollection> result = new HashMap<String, SeriesCollection>();

		Map<String, ChartSerie> seriesMap = new LinkedHashMap<String, ChartSerie>();
		for (IndicatorValue value : indicatorValues) {
			CodeNameItem indicator = getElement(true, value);
			CodeNameItem country = getElement(false, value);

			String date = String.valueOf(value.isMrv() ? Config.MRV_YEAR : value.getDate());
			ChartSerie chartSerie = seriesMap.get(date);
			if (chartSerie == null) {
				chartSerie = new ChartSerie(indicator.getName());
				chartSerie.set("color", DEFAULT_COLORS.get(0));
				seriesMap.put(date, chartSerie);
			}

			// Here the date is the point title and the country name is the axis label, the reverse
			// of createSeriesCollection.
			chartSerie.add(new ChartPoint(chartSerie, String.valueOf(value.getDate()), country.getName(),
																						value.getValue(), value.getValueAsString()));
		}

		for (Map.Entry<String, ChartSerie> entry : seriesMap.entrySet()) {
			SeriesCollection collection = new SeriesCollection();
			collection.add(entry.getValue());
			// The country names, ordered by value, become the time axis of each single-series
			// collection.
			collection.setTimes(getSortedCountries(entry.getValue()));
			result.put(entry.getKey(), collection);
		}

		return result;
	}

	private static List<String> getSortedCountries(ChartSerie serie) {
		List<String> result = new ArrayList<String>();

		// Sorting a new ArrayList leaves the point order inside the series unchanged.
		List<ChartPoint> points = new ArrayList<ChartPoint>(serie.getPoints().getPoints());

		Collections.sort(points, new Comparator<ChartPoint>() {

			@Override
			public int compare(ChartPoint lhs, ChartPoint rhs) {
				// rhs is compared before lhs, which gives descending order: values 5, 9, 7 give 9,
				// 7, 5.
				return Double.compare(rhs.getValue(), lhs.getValue());
			}
		});

		for (ChartPoint point : points) {
			result.add(point.getAxisLabel());
		}

		return result;
	}

	private static CodeNameItem getElement(boolean isByCountry, IndicatorValue value) {
		// true resolves the value's indicator and false its country.
		return isByCountry ? Indicator.get(value.getIndicatorCode()) : Country.get(value.getCountry2Code());
	}

	/**
	 * list must be non-empty. For rank charts the hint title is the date and each row is keyed by
	 * country; for other charts the title is the time label and rows are keyed by series name.
	 */
	public static PopupInterface showHint(List<ChartPoint> list, Activity activity, View view, Point position,
	    boolean isRankChart) {
		String title;
		if (isRankChart) {
			title = list.get(0).getTitle();
		} else {
			title = list.get(0).getAxisLabel();
		}

		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		for (ChartPoint point : list) {
			// LinkedHashMap keeps the points in list order; a repeated key keeps its first
			// position but takes the last value.
			data.put(isRankChart ? point.getAxisLabel() : point.getTitle(), point.getValueStr());
		}

		Rect rect = new Rect();
		// position is relative to the view, so the view's top in window coordinates is added to
		// get an absolute y.
		view.getGlobalVisibleRect(rect);
		PopupInterface popup = MetaDataHelper.getGeneral(activity, title, data, false);
		popup.show(view, new Point(position.x, rect.top + position.y), activity.getWindow()
		    .findViewById(android.R.id.content).getTop());
		return popup;
	}
}
