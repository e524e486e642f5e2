/*
 * Holds a country-click callback together with one excluded country string, so both can be passed
 * on as a single value.
 */
package com.almeza.common.util;

import com.almeza.common.CountryClickProcessor;

public class SelectCountyInfo {

    private CountryClickProcessor callback;
    private String excludedCountry;

    public SelectCountyInfo(CountryClickProcessor callback, String excludedCountry) {
        this.callback = callback;
        this.excludedCountry = excludedCountry;
    }

    public CountryClickProcessor getCallback() {
        return callback;
    }

    public String getExcludedCountry() {
        return excludedCountry;
    }
}
