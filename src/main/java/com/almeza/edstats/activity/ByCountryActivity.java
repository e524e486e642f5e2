/*
 * Shows the by-country layout and, when a country is picked, opens a by-country query over the
 * given countries, with the indicators configured under BY_COUNTRY.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.R;

import java.util.ArrayList;

public class ByCountryActivity extends BasicActivity implements CountryClickProcessor {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.bycountry);
   }

   @Override
   public void onCountryClick(String globalGroup, Country country, ArrayList<String> countries) {
      // The value of getCode2iso becomes the query's current country, and globalGroup becomes its
      // owner.
      String code = country.getCode2iso();

      CustomQuery query = new CustomQuery("", null, WorldbankApplication.Origin.BY_COUNTRY);
      query.setCountries(countries);
      query.setIndicators(Config.get().getCodeSet("BY_COUNTRY"));
      query.setIsByCountry(true);
      query.setCurrentCountry(code);
      query.setOwner(globalGroup);
      query.show(this);
   }


}
