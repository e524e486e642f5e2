/*
 * Holds one country's values keyed by time. Adding a value for a time already present replaces it,
 * and getByYear returns null for a time with no value.
 */
package com.almeza.common.map;

import java.util.Collection;
import java.util.HashMap;

public class MapDataItem {
	// поля класса
	private String mCountryCode;
	private HashMap<TimeObject, Double> mHashTableValues = new HashMap<TimeObject, Double>();

	public MapDataItem(String countryCode, TimeObject year, double value) {
		super();
		mCountryCode = countryCode;
		add(year, value);
	}

	public void add(TimeObject year, double value) {		
		mHashTableValues.put(year,  value);
		
	}

	/*
	 * Getters
	 */
	public String getCountryCode() {
		return mCountryCode;
	}

	public Double getByYear(TimeObject year) {
		return mHashTableValues.get(year);
	}

	/**
	 * Returns the map's live value view, which MapXMLObjects reads to collect every value.
	 */
	public Collection<Double> getValues() {
		return mHashTableValues.values();
	}
}
