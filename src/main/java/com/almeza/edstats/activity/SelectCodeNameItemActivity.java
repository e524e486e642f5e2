/*
 * Lets the user pick one code from a list supplied by the caller and returns it as an activity
 * result. The static show overloads pack the codes, the current code and, when launched from an
 * activity, a countries flag into the intent. onCreate passes these to a CodeNameItemListFragment,
 * which reports the choice through onSelectItem.
 */
package com.almeza.edstats.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.CodeNameItemListFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectCodeNameItemActivity extends FontSetActivity implements CodeNameItemListFragment.OnSelectItemListener {

    private static final String EXTRA_CODES = "extra_codes";
    private static final String EXTRA_CURRENT_CODE = "extra_current_code";
    private static final String EXTRA_IS_COUNTRIES = "extra_is_countries";

    /**
     * Same key string as EXTRA_CODES, so in the result intent the selected code takes the place of
     * the code list.
     */
    public static final String EXTRA_SELECTED_ITEM_CODE = "extra_codes";

    public static void show(Activity context, int requestCode, List<String> codes, String currentCode) {
        show(context, requestCode, codes, currentCode, false);
    }

    public static void show(Activity context, int requestCode, List<String> codes, String currentCode, boolean isCountries) {
        Intent intent = new Intent(context, SelectCodeNameItemActivity.class);
        // The list goes in as a Serializable extra, so other List types are copied into an
        // ArrayList, while an ArrayList is passed as it is.
        if (codes instanceof ArrayList) {
            intent.putExtra(EXTRA_CODES, (ArrayList) codes);
        } else {
            intent.putExtra(EXTRA_CODES, new ArrayList<>(codes));
        }
        intent.putExtra(EXTRA_CURRENT_CODE, currentCode);
        intent.putExtra(EXTRA_IS_COUNTRIES, isCountries);

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * This overload sets no countries flag, so onCreate reads false and keeps the default title.
     */
    public static void show(Fragment fragment, int requestCode, List<String> codes, String currentCode) {
        Intent intent = new Intent(fragment.getContext(), SelectCodeNameItemActivity.class);
        if (codes instanceof ArrayList) {
            intent.putExtra(EXTRA_CODES, (ArrayList) codes);
        } else {
            intent.putExtra(EXTRA_CODES, new ArrayList<>(codes));
        }
        intent.putExtra(EXTRA_CURRENT_CODE, currentCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.activity_select_indicator);

        boolean isCountries = getIntent().getBooleanExtra(EXTRA_IS_COUNTRIES, false);
        if (isCountries) {
            ((TextView) findViewById(R.id.titleName)).setText(R.string.title_select_country);
        }

        // On recreation the fragment manager brings back the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            ArrayList<String> codes = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_CODES);
            String currentCode = getIntent().getStringExtra(EXTRA_CURRENT_CODE);

            Fragment f = CodeNameItemListFragment.newInstance(codes, currentCode, isCountries);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
        }
    }

    @Override
    public void onSelectItem(String code) {
        // Reuses the launching intent as the result, overwriting the code list with the chosen
        // code under the shared key.
        getIntent().putExtra(EXTRA_CODES, code);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
