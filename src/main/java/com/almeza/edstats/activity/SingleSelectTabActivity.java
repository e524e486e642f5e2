/*
 * Presents a country picker and returns the picked country to the caller. show starts it for a
 * result with the current country code. onCountryClick, the CountryClickProcessor callback, puts
 * the clicked country's code2iso value, its region and the codes in its group into the result and
 * finishes.
 */
package com.almeza.edstats.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.beans.Country;
import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.R;

import java.util.ArrayList;

public class SingleSelectTabActivity extends BasicActivity implements CountryClickProcessor {

    public static final String CURRENT_CODE = "current_code";
    public static final String EXTRA_COUNTRIES_IN_GROUP = "countries_in_group";
    public static final String EXTRA_SELECT_COUNTRY_CODE = "select_country_code";
    public static final String REGION_CODE = "regions_code";

    /**
     * Start SingleSelectTabActivity with explicit result processing
     *
     * @param context           The activity context
     * @param curentCountryCode The code of the currently selected country
     * @param requestCode       The request code for result processing
     */
    public static void show(Activity context, String curentCountryCode, int requestCode) {
        Intent intent = new Intent(context, SingleSelectTabActivity.class);
        intent.putExtra(CURRENT_CODE, curentCountryCode);

        context.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.bycountry_select_country);

        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText(getString(R.string.title_select_country));
    }

    @Override
    public void onCountryClick(String region, Country clickedCountry, ArrayList<String> countriesInGroup) {

        Intent intent = new Intent();
        // The caller reads the choice under EXTRA_SELECT_COUNTRY_CODE, REGION_CODE and
        // EXTRA_COUNTRIES_IN_GROUP.
        intent.putExtra(EXTRA_SELECT_COUNTRY_CODE, clickedCountry.getCode2iso());
        intent.putExtra(REGION_CODE, region);

        intent.putExtra(EXTRA_COUNTRIES_IN_GROUP, countriesInGroup);
        // Points the result at the activity that started this one for a result; getCallingActivity
        // returns null if it was not started that way.
        intent.setComponent(getCallingActivity());

        setResult(RESULT_OK, intent);

        finish();

    }
}
