/*
 * An `ArrayAdapter` that turns a list of codes into items, resolving each one as a `Country` or an
 * `Indicator` depending on a flag fixed at construction. Rows use the `simple_country_item` layout
 * and show the item's text through `ArrayAdapter`'s default binding. In country mode, each row
 * also gets the country's flag drawn at its left edge.
 */
package com.almeza.common.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.util.AssetsHelper;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleCodeNameItemAdapter extends ArrayAdapter<CodeNameItem> {
    private final boolean isShowAsCountries;

    public SimpleCodeNameItemAdapter(Context context, List<String> objects, boolean isShowAsCountries) {
        // Built without a text view id, so `ArrayAdapter` treats the whole row layout as a
        // `TextView` and fills it with each item's `toString()`.
        super(context, R.layout.simple_country_item);

        this.isShowAsCountries = isShowAsCountries;

        List<CodeNameItem> arrayList = new ArrayList<>();

        for (String countryCode : objects){
            // Both `Country.get` and `Indicator.get` give `CodeNameItem`s, so the flag alone
            // decides which lookup every code goes through.
            arrayList.add(isShowAsCountries? Country.get(countryCode) : Indicator.get(countryCode));
        }

        // Adding the whole list at once, rather than one item at a time, changes the adapter's
        // contents in a single step.
        addAll(arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The default view is the row `TextView` already holding the item text; the flag is added
        // on top of it.
        View view = super.getView(position, convertView, parent);

        if (isShowAsCountries) {
            // This cast relies on the flag: when it is set, every item was built by `Country.get`.
            // The null arguments clear the top, right and bottom drawables on a recycled view.
            Drawable flag = AssetsHelper.getCountryFlag((Country) getItem(position), getContext());
            ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
        }

        return view;
    }
}
