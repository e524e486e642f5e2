/*
 * Decides which indicators and countries a CustomQuery needs, builds a SQL WHERE clause for them
 * and a year range, and reads the matching IndicatorValue rows ordered by date. getIndicators and
 * getCountries choose the code lists, buildSelection turns them and the years into the clause, and
 * queryIndicatorValues runs it. loadFromInternet can first fetch and cache the same data through
 * RestApiUtils.
 */
package com.almeza.edstats.utils;

import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OueryDataLoaderUtils {
	private static final String AND = " AND ";
	/**
	 * Real years are stored as positive dates and MRV rows as negative ones, which is how the MRV
	 * filters below tell them apart.
	 */
	private static final String FORMAT_DATE = " (date BETWEEN %d AND %d) ";
	private static final String MRV_WHERE = " (date < 0) ";
	private static final String NOT_MRV_WHERE = " (date > 0) ";

	private OueryDataLoaderUtils() {
	}

	public static List<IndicatorValue> queryIndicatorValues(CustomQuery query) {
		List<String> indicators = getIndicators(query);
		List<String> countries = getCountries(query);

		return queryIndicatorValues(query, indicators, countries);
	}

	/**
	 * Results come ordered by date, which the line-chart axis code depends on when it reads the
	 * first and last dates. All rows are read into memory before the cursor is closed.
	 */
	public static List<IndicatorValue> queryIndicatorValues(CustomQuery query, List<String> indicators, List<String> countries) {
		String selection = buildSelection(query, indicators, countries);
		Log.v("rom", selection);
		long start = SystemClock.elapsedRealtime();
		Cursor cursor = DBHelper.getDatabase().query("IndicatorValue", null, selection, null, null, null,
		    "date");
		Log.v("rom", "queryDB time=" + (SystemClock.elapsedRealtime() - start) + " count=" + cursor.getCount());
		List<IndicatorValue> res = new ArrayList<IndicatorValue>(cursor.getCount());
		while (cursor.moveToNext()) {
			res.add(IndicatorValue.fromCursor(cursor));
		}

		cursor.close();

		return res;
	}

	/**
	 * The clause is an optional date part and " AND ", then the indicator list, " AND " and the
	 * country list. Start 2000 and end 2010 give " (date BETWEEN 2000 AND 2010)  AND (indicator IN
	 * ('X')) AND (country IN ('A', 'B'))".
	 */
	public static String buildSelection(final CustomQuery query, final List<String> indicators,
	    final List<String> countries) {
		StringBuilder sb = new StringBuilder();

		int startYear = query.getStartYear();
		int endYear = query.getEndYear();
		// Map views filter on the visible range rather than the query range.
		if (query.getViewType() == ViewType.MAP) {
			startYear = query.getVisibleStartYear();
			endYear = query.getVisibleEndYear();
		}

		// A zero start or end means no year bound; MRV rows are then excluded unless
		// isAllDataWithMrv allows them.
		if (startYear == 0 || endYear == 0) {
			if (!isAllDataWithMrv(query)) {
				sb.append(NOT_MRV_WHERE);
				sb.append(AND);
			}
		} else {
			// Three cases: both ends MRV selects only MRV rows; an MRV end outside the line and
			// bar charts selects the year range plus MRV rows; anything else is a plain BETWEEN.
			if (startYear == Config.MRV_YEAR && endYear == Config.MRV_YEAR) {
				sb.append(MRV_WHERE);
			} else if (endYear == Config.MRV_YEAR && query.getViewType() != ViewType.CHARTLINES
			    && query.getViewType() != ViewType.CHARTBARS) {
				sb.append("(");
				sb.append(String.format(FORMAT_DATE, startYear, endYear));
				sb.append(" OR ");
				sb.append(MRV_WHERE);
				sb.append(")");
			} else {
				sb.append(String.format(FORMAT_DATE, startYear, endYear));
			}
			sb.append(AND);
		}
		appendWhereValues(sb, "indicator", indicators);
		sb.append(AND);
		appendWhereValues(sb, "country", countries);

		return sb.toString();
	}

	private static boolean isAllDataWithMrv(final CustomQuery query) {
		// && binds tighter than ||, so a rank view always qualifies, and otherwise a table must
		// also be in compare mode and by country.
		return query.isCompareMode() && query.isByCountry() && query.getViewType() == ViewType.TABLE
		    || query.getViewType() == ViewType.RANK;
	}

	public static List<String> getIndicators(CustomQuery query) {
		List<String> res;
		// From the by-country screen in by-country mode, category codes are dropped. Policy or
		// other by-country queries keep every indicator, and all other queries use only the
		// current indicator.
		if (query.getOrigin() == WorldbankApplication.Origin.BY_COUNTRY && query.isByCountry()) {
			res = getOnlyIndicatorsCodes(query.getIndicators());
		} else if (query.getOrigin() == WorldbankApplication.Origin.POLICY || query.isByCountry()) {
			res = query.getIndicators();
		} else {
			res = Arrays.asList(query.getCurrentIndicator());
		}

		return res;
	}

	public static List<String> getCountries(CustomQuery query) {
		List<String> res;
		// Maps ask for every code in the ONLY_COUNTRIES set. Policy queries use their country
		// list, and by-country queries use the current country plus the comparison country if one
		// is set. Explore and chart queries use the full list, and the rest keep only codes in
		// ONLY_COUNTRIES.
		if (query.getViewType() == ViewType.MAP) {
			res = Config.get().getCodeSet("ONLY_COUNTRIES");
		} else if (query.getOrigin() == WorldbankApplication.Origin.POLICY) {
			res = query.getCountries();
		} else if (query.isByCountry()) {
			if (query.getCompareCountryCode() == null) {
				res = Arrays.asList(query.getCurrentCountry());
			} else {
				res = Arrays.asList(query.getCurrentCountry(), query.getCompareCountryCode());
			}
		} else if (query.getOrigin() == WorldbankApplication.Origin.EXPLORE
				|| query.getViewType() == ViewType.CHARTLINES || query.getViewType() == ViewType.CHARTBARS) {
			// Charts keep aggregates; grouped tables hold category codes among their countries.
			res = query.getCountries();
		} else {
			res = getOnlyCountryCodes(query.getCountries());
		}

		return res;
	}

	/**
	 * Keeps the input order and drops any code absent from ONLY_COUNTRIES.
	 */
	private static List<String> getOnlyCountryCodes(List<String> countries) {
		List<String> res = new ArrayList<String>();
		List<String> onlyCountries = Config.get().getCodeSet("ONLY_COUNTRIES");
		for (String code : countries) {
			if (onlyCountries.contains(code)) {
				res.add(code);
			}
		}
		return res;
	}

	private static List<String> getOnlyIndicatorsCodes(List<String> indicators) {
		List<String> res = new ArrayList<String>();
		for (String code : indicators) {
			if (!Config.get().isCategory(code)) {
				res.add(code);
			}
		}
		return res;
	}

	/**
	 * Writes "(column IN ('a', 'b'))"; null entries are skipped, and an empty or all-null list
	 * gives an empty "IN ()".
	 */
	private static void appendWhereValues(StringBuilder sb, String columnName, List<String> values) {
		sb.append("(").append(columnName).append(" IN (");

		boolean isFirstValue = true;

		for (String value : values) {
			// The comma goes before every value except the first one written, so skipped nulls
			// leave no stray separators.
			if (value != null) {
				if (!isFirstValue) {
					sb.append(", ");
				} else {
					isFirstValue = false;
				}

				// escape quotes so a value can't break out of the SQL literal
				sb.append("'").append(value.replace("'", "''")).append("'");
			}
		}

		sb.append("))");
	}

	/**
	 * An offline query returns true without touching the network. Otherwise the result is false
	 * when there is no connection, or else whatever loadAndCache reports.
	 */
	public static boolean loadFromInternet(CustomQuery query, List<String> indicators, List<String> countries) {
		boolean result = true;
		if (!query.isOffline()) {
			result = RestApiUtils.isConnected();
			if (result) {
				// Map views request "ALL" instead of the country list. The query's start and end
				// years are used, not the visible range that buildSelection uses for maps.
				result = RestApiUtils.loadAndCache(indicators,
																					 query.getViewType() == ViewType.MAP ? Arrays.asList("ALL") : countries,
																					 query.getStartYear(), query.getEndYear());
			}
		}
		return result;
	}
}
