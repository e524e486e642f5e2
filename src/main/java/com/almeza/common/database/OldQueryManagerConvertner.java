/*
 * Reads a JSON file of saved queries in an older layout and turns each entry of its "data" array
 * into a CustomQuery, keyed by query id in file order. Each entry is read field by field: view
 * type, years, countries, indicators, owner and sort settings. Country and indicator codes are
 * checked against the Country and Indicator lookups, and sort settings become sort column codes.
 * If the file cannot be read or parsed, the result is empty. An entry that fails anywhere is
 * skipped, and the remaining entries still load.
 */
package com.almeza.common.database;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication.Origin;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldQueryManagerConvertner {

	private static final String CHART_START_YEAR = "chart_start_year";
	private static final String CHART_END_YEAR = "chart_end_year";
	private static final String CURRENT = "current";
	private static final String CODES = "codes";
	private static final String CSTART = "start";
	private static final String CEND = "end";
	private static final String PERIOD = "period";
	private static final String COUNTRIES = "countries";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String IS_FAVORITE = "isFavorite";
	private static final String CURRENT_VIEW_TYPE = "currentViewType";
	private static final String MAP_YEAR = "mapyear";
	private static final String COMPARE_MODE = "compareMode";
	private static final String INDICATORS = "indicators";
	private static final String OWNER = "owner";
	private static final String ORIGIN = "origin";
	private static final String REGION = "region";
	private static final String SORTING_INFO = "sortingInfo";
	private static final String TYPE = "TYPE";
	private static final String TYPECOUNTRIES = "TYPECOUNTRIES";
	private static final String TYPEDATA = "TYPEDATA";
	private static final String SORTING_POS = "sorting_pos";
	private static final String DATA = "data";

	/**
	 * Joins the file's lines into one string, parses it, then maps each array element in its own
	 * try block. The map is therefore empty on any read or parse error, and holds only the
	 * elements that converted without an exception.
	 */
	public static LinkedHashMap<String, CustomQuery> loadOldVersion(File json) {
		LinkedHashMap<String, CustomQuery> res = new LinkedHashMap<String, CustomQuery>();
		JSONArray array = null;
		try {
			StringBuilder total = new StringBuilder();
			InputStream fis = new FileInputStream(json);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			for (String line; (line = r.readLine()) != null;) {
				total.append(line);
			}
			r.close();
			JSONObject json1 = new JSONObject(total.toString());
			array = json1.getJSONArray(DATA);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Covers a missing "data" array, a parse failure and an empty array alike.
		if ((array == null) || (array.length() == 0))
			return res;
		String viewName;
		for (int i = 0; i < array.length(); i++) {
			try {
				// Any exception from here on, such as a missing key, a non-numeric year or an
				// unknown enum name, drops only this element.
				JSONObject element = (JSONObject) array.get(i);
				CustomQuery query = new CustomQuery(element.getString(NAME),
						element.getString(ID), Origin.EXPLORE);
				query.setViewType(ViewType.valueOf(element.getJSONObject(
						CURRENT_VIEW_TYPE).getString(NAME)));
				// The stored flag is inverted: a rotateT of true means the query is not by
				// country.
				query.setIsByCountry(!element.getJSONObject(CURRENT_VIEW_TYPE)
						.getBoolean("rotateT"));
				query.setFavorite(element.getBoolean(IS_FAVORITE));
				query.setDefault(false);
				query.setStartYear(Integer.parseInt(element
						.getJSONObject(PERIOD).getString(CSTART)));
				query.setEndYear(Integer.parseInt(element.getJSONObject(PERIOD)
						.getString(CEND)));
				// If Country.get finds no match, the call on its result throws, and the element is
				// skipped by the catch below.
				query.setCurrentCountry(Country.get(
						element.getJSONObject(COUNTRIES).getString(CURRENT))
						.getCode2iso());

				if (element.getJSONObject(CURRENT_VIEW_TYPE).has(MAP_YEAR))
					query.setCurrentYear(element.getJSONObject(
							CURRENT_VIEW_TYPE).getInt(MAP_YEAR));

				if (query.getViewType() != ViewType.MAP) {
					// In TABLE view with COMPARE mode, each listed country other than the current
					// one is passed to setCompareCountryCode in array order. The else belongs to
					// this if, so every other non-map view takes its country list directly.
					if (element.getString(COMPARE_MODE).equals("COMPARE")
							&& query.getViewType() == ViewType.TABLE)
						for (String code : parseStringArray(element
								.getJSONObject(COUNTRIES).getJSONArray(CODES),
								true)) {
							if (!query.getCurrentCountry().equals(code))
								query.setCompareCountryCode(code);
						}
					else {
						query.setCountries(parseStringArray(element
								.getJSONObject(COUNTRIES).getJSONArray(CODES),
								true));
						// Keeps at least one country in the list when every listed code was
						// unknown or the array was empty.
						if (query.getCountries().isEmpty()) {
							query.getCountries().add(query.getCurrentCountry());
						}
					}
				}

				query.setCurrentIndicator(element.getJSONObject(INDICATORS)
						.getString(CURRENT));

				// Indicator codes unknown to Indicator.get are dropped, and the rest keep their
				// order.
				query.setIndicators(parseStringArray(
						element.getJSONObject(INDICATORS).getJSONArray(CODES),
						false));

				if (element.has(CHART_START_YEAR)
						&& element.has(CHART_END_YEAR)) {
					query.setVisibleYears(element.getInt(CHART_START_YEAR),
							element.getInt(CHART_END_YEAR));
				}
				if (element.has(ORIGIN)) {
					query.setOrigin(Origin.valueOf(element.getString(ORIGIN)));
				}
				// For non-EXPLORE origins, every view except MAP gets start and end years of 0.
				if (query.getOrigin() != Origin.EXPLORE
						&& query.getViewType() != ViewType.MAP) {
					query.setStartYear(0);
					query.setEndYear(0);
				}

				// The topic may be null when no topic's code set contains the current indicator.
				if (element.has(OWNER)) {
					viewName = findTopicByIndicator(query.getCurrentIndicator());
					query.setOwner(viewName);
				}

				// Runs after the owner check, so when both keys are present the region overrides
				// the topic.
				if (element.has(REGION)) {
					viewName = element.getString(REGION);
					query.setOwner(viewName);
				}

				if (element.has(SORTING_INFO)) {
					JSONObject info = element.getJSONObject(SORTING_INFO);
					viewName = info.getString(TYPE);
					// TYPECOUNTRIES maps ABC, REGIONS and INCOME to a sort column and a configured
					// country set, which replaces the query's countries. Any other value leaves
					// sortType null, so nothing changes.
					if (viewName.equals("COUNTRIES") && info.has(TYPECOUNTRIES)
							&& !info.getString(TYPECOUNTRIES).equals("NONE")) {
								String sortType = null;
								String countryCodesSetKey = null;
								switch (info.getString(TYPECOUNTRIES)) {
								case "ABC":
									sortType = "COUNTRY";
									countryCodesSetKey = "ONLY_COUNTRIES";
									break;
								case "REGIONS":
									sortType = "REGION";
									countryCodesSetKey = "COUNTRIES_BY_REGION";
									break;
								case "INCOME":
									sortType = "INCOME";
									countryCodesSetKey = "COUNTRIES_BY_INCOME";
									break;
								}
								if (sortType != null && countryCodesSetKey != null) {
									query.setSortColumnCode(sortType);
									query.getCountries().clear();
									query.getCountries().addAll(
											Config.get().getCodeSet(countryCodesSetKey));
								}
					} else if (info.has(TYPEDATA)
							&& !info.getString(TYPEDATA).equals("NONE")) {
						
						// Data sorting applies only when a sort position was saved. Any TYPEDATA
						// other than "ASC" means descending.
						if (element.has(SORTING_POS)) {
							int position = element.getInt(SORTING_POS);
							query.setIsSortAsc(info.getString(TYPEDATA).equals("ASC"));
							String sortType = null;
							// In RANK view, positions 1 to 3 map to three rank columns, and any
							// other position sets no sort column.
							if(query.getViewType() == ViewType.RANK) {
								switch(position) {
								case 1: sortType = "RANK"; break;
								case 2: sortType = "RANK_V"; break;
								case 3: sortType = "RANK_Y"; break;
								}
							}
							else {
								// Other views treat the position as a year column counted from
								// 1960: position 1 gives 1960 and position 55 gives 2014.
								sortType = String.valueOf(position + 1960 - 1);
							}	
	
							if (sortType != null) {
								query.setSortColumnCode(sortType);
							}
						}
					}
				}

				// A visible year of -1 is stored as 0. For example, a start of -1 with an end of
				// 2010 becomes 0 and 2010.
				query.setVisibleYears(
						query.getVisibleStartYear() == -1 ? 0 : query
								.getVisibleStartYear(), query
								.getVisibleEndYear() == -1 ? 0 : query
								.getVisibleEndYear());
				
				// Map views, and line charts from a non-EXPLORE origin, are always set to not by
				// country, whatever rotateT said.
				if (query.getViewType() == ViewType.MAP || 
					((query.getViewType() == ViewType.CHARTLINES) && query.getOrigin() != Origin.EXPLORE)) query.setIsByCountry(false);
				
				// A saved start or end year of exactly 2014 is replaced with 2016.
				if (query.getEndYear() == 2014)	query.setEndYear(2016);
				if (query.getStartYear() == 2014) query.setStartYear(2016);

				// A repeated id replaces the earlier query but keeps the position where that id
				// was first inserted.
				res.put(query.getId(), query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Returns the first topic, in the order of the TOPICS code set, whose own code set contains
	 * the indicator code, or null if none does.
	 */
	private static String findTopicByIndicator(String code) {
		for (String topic : Config.get().getCodeSet("TOPICS")) {
			List<String> codes;
			codes = Config.get().getCodeSet(topic);
			if (codes.contains(code)) {
				return topic;
			}
		}
		return null;
	}

	/**
	 * Resolves each code through Country or Indicator and drops codes with no match. Countries are
	 * stored as their two-letter ISO code, and indicators as the code given.
	 */
	private static List<String> parseStringArray(JSONArray codesArray,
			boolean isCountry) throws JSONException {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < codesArray.length(); i++) {
			String code = codesArray.getString(i);
			CodeNameItem item;
			if (isCountry)
				item = Country.get(code);
			else
				item = Indicator.get(code);
			if (item != null)
				if (isCountry) {
					Country country = (Country) item;
					result.add(country.getCode2iso());
				} else {
					result.add(code);
				}
		}
		return result;
	}

}
