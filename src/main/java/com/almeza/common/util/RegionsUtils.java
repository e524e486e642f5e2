/*
 * Builds grouped country lists for an expandable list from an ordered code set held by Config.
 * Each code is looked up as a Country. An entry whose type is not COUNTRY starts a new Region, and
 * the COUNTRY entries after it are added to that Region until the next one starts.
 */
package com.almeza.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.list.ExpandRegCountryAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegionsUtils {
	
	public static List<ExpandRegCountryAdapter.Region> initINCOMEList() {
		return getRegions("COUNTRIES_BY_INCOME");
	}

	public static List<ExpandRegCountryAdapter.Region> initREGIONSList() {
		return getRegions("COUNTRIES_BY_REGION");
	}

	/**
	 * keySet names a Config code set, and the result follows that set's order. For example, codes
	 * [R1, A, B, R2, C] give two Regions: R1 holding A and B, and R2 holding C.
	 */
	private static List<ExpandRegCountryAdapter.Region> getRegions(String keySet) {
		List<String> codes = Config.get().getCodeSet(keySet);
		List<ExpandRegCountryAdapter.Region> res = new ArrayList<ExpandRegCountryAdapter.Region>();
		ExpandRegCountryAdapter.Region currentRegion = null;

		Gson gson = new Gson();
		for (String code : codes) {
			Country c = Config.get().getCountry(code);
			Log.v("rom", gson.toJson(c));
			// A country is always attached to the most recent non-country entry, so the code set
			// is expected to list each group entry ahead of its members.
			if (c.getCountryType() != Country.CountryTypes.COUNTRY) {
				currentRegion = new ExpandRegCountryAdapter.Region(c.getName(), c.getCode2iso());
				res.add(currentRegion);

			} else {
				currentRegion.addItem(c);
			}
		}
		return res;
	}
	
}
