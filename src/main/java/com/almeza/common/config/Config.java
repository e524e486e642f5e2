/*
 * Holds the app-wide configuration as a single instance: init builds it once from a ConfigJson and
 * an indicator array, and get returns it, failing if init was not called. Construction loads
 * footnotes from the database, indexes categories, indicators and countries by code, then rewrites
 * each default query's country list into ISO2 codes. Country.get, Indicator.get and IndicatorValue
 * resolve codes through this instance. Footnotes live both in two in-memory maps and in the
 * Footnote table; getFootnoteId adds new ones to both, and resetFootnotes reloads the maps.
 */
package com.almeza.common.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;
import com.almeza.common.beans.Category;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.beans.Location;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.App;
import com.almeza.edstats.ConfigJson;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Configuration for dinamyc things. Will be initiated on static way.*/
public class Config {
	/**
	 * MRV_YEAR is one past LAST_YEAR, i.e. 2016, a year outside the 1970 to 2015 span.
	 */
	public static final int 
		FIRST_YEAR_IN_DB = 1970, 
		LAST_YEAR = 2015, 
		MRV_YEAR = LAST_YEAR + 1;
	public static final String MRV_YEAR_TITLE = "MRV";
	
	public static enum ApplicationType{WDI, EDSTATS};
	/**
	 * Upper-casing with Locale.ENGLISH keeps the string WDI under locales with other case rules,
	 * so valueOf finds the constant; the type is therefore always WDI.
	 */
	private ApplicationType applicationType = ApplicationType.valueOf("wdi".toUpperCase(Locale.ENGLISH));
	
	public static final String AQ_TOPICS_FILE_PATH = "AQTopics.json";
	
	public static final String INDICATORS_FILE_PATH = "indicators.json";
	/**
	 * The base URL can be overridden by the edstats.api system property; the placeholders take
	 * countries, indicator, source and date in that order.
	 */
	public static final String FORMAT_URL_VALUES = 
		System.getProperty("edstats.api", "http://api.worldbank.org/v2") + "/countries/%s/indicators/%s?source=%s&per_page=32000&footnote=y&format=json&date=%s";
	/**
	 * Like FORMAT_URL_VALUES without the footnote and date parameters, so it takes only countries,
	 * indicator and source.
	 */
	public static final String FORMAT_URL_VALUES_MRV = 
		System.getProperty("edstats.api", "http://api.worldbank.org/v2") + "/countries/%s/indicators/%s?source=%s&per_page=32000&format=json&MRNEV=1";
	// MRNEV = 'Most Recent Non-Empty Values' 
	
	public static final String
			CODES_BOOKS = "BOOKS",
			CODES_TOPICS = "TOPICS",
			CODES_POLICY_TOPICS = "POLICY_TOPICS",
			CODES_COUNTRIES_BY_REGION = "COUNTRIES_BY_REGION",
			CODES_COUNTRIES_BY_INCOME = "COUNTRIES_BY_INCOME",
			CODES_BY_COUNTRY = "BY_COUNTRY",
			CODES_BY_INDICATORS = "BY_INDICATORS",
			CODES_ONLY_COUNTRIES = "ONLY_COUNTRIES",
			CODES_ONLY_REGIONS = "ONLY_REGIONS",
			CODES_ONLY_INCOME = "ONLY_INCOME",
			CODES_ONLY_OTHER = "ONLY_OTHER";
	/**
	 * Set by the first init call and not replaced afterwards.
	 */
	private static Config instance;
	
	public boolean isCategory(String code) {
		return categories.containsKey(code);
	}
	
	private final Map<String, Category> categories;
	private final Map<String, Indicator> indicatorsMap;
	private final Country[] countries;
	private final Map<String, Country> countriesByCode;
	private Location[] locations;
	private final Map<String, List<String>> codeSets; 
	private int source; // Current data source.
	private final List<CustomQuery> mDefaultQueries;
	
	/**
	 * Footnote text by id, with keys added in ascending order so the last key is the highest id.
	 */
	private final SparseArrayCompat<String> mFootnotes = new SparseArrayCompat<>();
	/**
	 * Reverse map from footnote text to id; duplicate texts keep the last id read.
	 */
	private final HashMap<String, Integer> mFootnoteIds = new HashMap<>();
	
	private Config(ConfigJson configJson, Indicator[] indicators) {
		
		// Footnotes are read from the database first, so DBHelper's database must be available
		// before init.
		queryFootnotes();
		
		categories = new HashMap<>();
		Category[] categoryArray = configJson.getCategories();
		for(Category c : categoryArray) {
			categories.put(c.getCode(), c);
		}
		
		indicatorsMap = new HashMap<>();
		for(final Indicator i : indicators) {
			indicatorsMap.put(i.getCode(), i);		
		} 
		
		countries = configJson.getCountries();
		countriesByCode = new HashMap<>();
		for(Country c : countries) {
			countriesByCode.put(c.getCode(), c);
			// Each country is stored under its code and its ISO2 code; when one country's ISO2
			// code equals another's code, the later entry wins.
			countriesByCode.put(c.getCode2iso(), c);
		}
		
		codeSets = configJson.getCodeSets();
		locations = configJson.getLocations();
		source = configJson.getSource();
		
		mDefaultQueries = configJson.getDefaultQueries();
		// Must follow the codeSets and countriesByCode assignments, which the query rewrite reads.
		configurePredefinedQueries(mDefaultQueries);
	}
	
	public int getSource() {
		return source;
	}
	
	public ApplicationType getApplicationType() {
		return applicationType;
	}
	
	private void configurePredefinedQueries(List<CustomQuery> defaultQueries) {
		for(CustomQuery query : defaultQueries) {
			if(query.getCountries() != null) {
				List<String> countries = new ArrayList<>();
				for(String country : query.getCountries()) {
					if(country.startsWith("@")) {
						List<String> codeSet = codeSets.get(country.replace("@", ""));
						if(codeSet == null) {
							Log.e("rom", "no find codeset:" + country);
							continue;
						} 
						for(String code : codeSet) {
							Country c = countriesByCode.get(code);
							if(c == null) {
								Log.e("rom", "no find country:" + code);
								continue;
							}
							countries.add(c.getCode2iso());
						}
					} else {
						Country c = countriesByCode.get(country);
						if(c == null) {
							Log.e("rom", "no find country:" + country);
							continue;
						}
						countries.add(c.getCode2iso());
					}
				}
				query.setCountries(countries);
			}
		}
	}
	
	/**
	 * Calls after the first are ignored, so their config data has no effect.
	 */
	public static void init(ConfigJson configJson, Indicator[] indicators) {
		if(instance == null) {
			instance = new Config(configJson, indicators);
		}
	}
	
	public static Config get() {
		// Throws NullPointerException with this message when init has not run.
		Objects.requireNonNull(instance, "Must call init(...) before.");
		return instance;
	}
	
	public Location[] getLocations(){
		return locations;
	}
	
	public String getCountryHeaderTitle() {
		return App.getAppContext().getString(R.string.country_header_title);
	}
	
	public String getRegionHeaderTitle() {
		return App.getAppContext().getString(R.string.region_header_title);
	}
	
	public String getIncomeHeaderTitle() {
		return App.getAppContext().getString(R.string.income_header_title);
	}
	
	public String getOtherHeaderTitle() {
		return App.getAppContext().getString(R.string.other_header_title);
	}
	
	public Indicator getIndicator(String code) {
		return indicatorsMap.get(code);
	}
	
	/**
	 * Get indicator or category.
	 */
	public CodeNameItem getIndicatorOrCategory(String code) { 
		// Indicators win over categories when both use the same code; the result is null when
		// neither matches.
		CodeNameItem ind = getIndicator(code);
		if(ind == null) {
			ind = getCategory(code);
		}
		return ind;
	}
	
	public Category getCategory(String code) {
		return categories.get(code);
	}
	
	public Country getCountry(String code) {
		return countriesByCode.get(code);
	}
	
	/**
	 * OTHER falls to the default and gets the other-header title.
	 */
	public String getTitleByCountryType(Country.CountryTypes ct) {
		String title;
		// A null type throws here, since switching on a null enum fails.
		switch (ct) {
			case COUNTRY:
				title = getCountryHeaderTitle();
				break;
			case REGION: 
				title = getRegionHeaderTitle(); 
				break;
			case INCOME: 
				title = getIncomeHeaderTitle(); 
				break;
			default: title = getOtherHeaderTitle(); break;
		}
		return title;
	}
	
	public List<String> getCodeSet(String key) {
		return codeSets.get(key);
	}
	
	public List<CustomQuery> getDefaultQueries() {
		return mDefaultQueries;
	}
	
	public List<String> getCountryCodesSetByType(Country.CountryTypes type) {
		String keyCodesSet;
		switch (type) {
			case REGION: keyCodesSet = CODES_ONLY_REGIONS; break;
			case INCOME: keyCodesSet = CODES_ONLY_INCOME; break;
			case COUNTRY: keyCodesSet = CODES_ONLY_COUNTRIES; break;
			default: keyCodesSet = CODES_ONLY_OTHER; break;
		}
		// Returns null when the configuration has no code set under the chosen key.
		return getCodeSet(keyCodesSet);
	}
	
	/**
	 * Clears the in-memory maps and reads them again from the (new) database's Footnote table.
	 */
	public void resetFootnotes() {
		// Both maps are cleared before reloading so ids from the previous database do not linger.
		mFootnotes.clear();
		mFootnoteIds.clear();
		queryFootnotes();
	}
	
	private void queryFootnotes() {
		// Ordering by id lets append add keys in ascending order, which keeps keyAt(size - 1) the
		// highest id for getFootnoteId.
		Cursor c = DBHelper.getDatabase().query("Footnote", null, null, null, null, null, "id");
		while (c.moveToNext()) {
			final String footnote = c.getString(c.getColumnIndex("footnote"));
			final int id = c.getInt(c.getColumnIndex("id"));
			mFootnotes.append(id, footnote);
			mFootnoteIds.put(footnote, id);
		}
		c.close();
	}
	
	public String getFootnote(int footnoteId) {
		return mFootnotes.get(footnoteId);
	}
	
	/**
	 * Synchronized so concurrent calls of this method cannot hand out the same new id twice.
	 */
	public synchronized int getFootnoteId(String footnoteText) {
		// Null or empty text throws instead of getting an id.
		if(TextUtils.isEmpty(footnoteText)) {
			throw new IllegalArgumentException("Footnote text is empty");
		}
		Integer id = mFootnoteIds.get(footnoteText);
		if(id != null) {
			return id;
		}
		// New id is one more than the highest known id (keys ascend), e.g. ids 1, 2, 5 give 6.
		id = mFootnotes.size() == 0 ? 1 : mFootnotes.keyAt(mFootnotes.size() - 1) + 1;
		mFootnotes.append(id, footnoteText);
		mFootnoteIds.put(footnoteText, id);
		
		final ContentValues cv = new ContentValues(2);
		cv.put("id", id);
		cv.put("footnote", footnoteText);
		
		// The maps are updated before the row is inserted, so later lookups in this run see the
		// new id at once; the stored row lets resetFootnotes find it again after a reload.
		DBHelper.getDatabase().insert("Footnote", null, cv);
		return id;
	}
}
