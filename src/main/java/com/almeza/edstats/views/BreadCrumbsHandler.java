package com.almeza.edstats.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Category;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.R;

/**
 * Fills the breadcrumb bar of a data screen: where the query came from, the category or country
 * group that owns it, and the current country or indicator. The screen's listener gets the clicks
 * and tells the crumbs apart by id.
 */
public class BreadCrumbsHandler {
    private TextView mOrigin;
    private TextView mOwner;
    private TextView mItem;

    public BreadCrumbsHandler(Activity activity, View.OnClickListener listener) {
        mOrigin = (TextView) activity.findViewById(R.id.bc_orign);
        mOwner = (TextView) activity.findViewById(R.id.bc_owner);
        mItem = (TextView) activity.findViewById(R.id.bc_item);
        mOrigin.setOnClickListener(listener);
        mOwner.setOnClickListener(listener);
        mItem.setOnClickListener(listener);
    }

    public void setQuery(CustomQuery query) {
        mOrigin.setText(getOriginName(query.getOrigin()));

        String owner = getOwnerName(query.getOwner());
        mOwner.setText(owner);
        mOwner.setVisibility(owner == null ? View.GONE : View.VISIBLE);

        // The item crumb opens the country picker on by-country screens, the indicator picker
        // otherwise.
        mItem.setText(query.isByCountry() ? Country.get(query.getCurrentCountry()).getName()
                : Indicator.get(query.getCurrentIndicator()).getName());
    }

    /**
     * The owner is a category code, a region or income group code, or null.
     */
    private static String getOwnerName(String code) {
        Category category = Config.get().getCategory(code);
        if (category != null) {
            return category.getName();
        }
        Country country = Country.get(code);
        return country == null ? null : country.getName();
    }

    private static int getOriginName(WorldbankApplication.Origin origin) {
        switch (origin) {
            case BY_COUNTRY:
                return R.string.main_by_country;
            case BY_TOPIC:
                return R.string.main_by_topic;
            case BY_INDICATORS:
                return R.string.main_indicators;
            case POLICY:
                return R.string.main_policy;
            default:
                return R.string.main_advanced_query;
        }
    }
}
