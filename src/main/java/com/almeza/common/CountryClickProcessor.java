/*
 * Callback for a clicked country, given with a region string and a list of country codes.
 */
package com.almeza.common;

import com.almeza.common.beans.Country;

import java.util.ArrayList;

public interface CountryClickProcessor {
	public void onCountryClick(String region, Country clickedCountry,
			ArrayList<String> countryInRegion);
}
