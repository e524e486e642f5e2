/*
 * Callback for map taps: either a country was hit, reported with its two-letter code, a year and a
 * `Point`, or the tap landed on no country.
 */
package com.almeza.common.map;

import android.graphics.Point;

public interface CountryAndTimeClickInterface {
    void onCountryClick(String isoCode2, int year, Point point);
    void onEmptyClick();
}
