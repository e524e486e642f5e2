/*
 * Popup content for one policy table cell: the year becomes the title, and the body lists country,
 * indicator and a policy label as styled key-value lines. The map is built in onPreShow, where the
 * inherited text view's resources can be reached. It is passed to SimpleContent with setData
 * before super.onPreShow renders it, so that order must stay.
 */
package com.almeza.common.window;

import com.google.gson.Gson;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.edstats.R;
import com.almeza.edstats.objects.TableCellPolicy;

import java.util.LinkedHashMap;

public class PolicyCellContent extends com.almeza.common.window.SimpleContent {

    private Country country;
    private Indicator indicator;
    private TableCellPolicy value;

    public PolicyCellContent(Country country, Indicator indicator, String year, TableCellPolicy value) {
        // Data starts as null and is filled in onPreShow; entries are separated by single
        // newlines.
        super(year, null, false);
        this.country = country;
        this.indicator = indicator;
        this.value = value;
    }

    @Override
    public void onPreShow() {
        // Insertion order is kept, so the lines always show country, then indicator, then value.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put(textView.getResources().getString(R.string.menu_country), country.getName());
        data.put(textView.getResources().getString(R.string.menu_indicator), indicator.getName());
        data.put(textView.getResources().getString(R.string.value), getValueString());
        setData(data);
        super.onPreShow();
    }

    private String getValueString() {
        IndicatorValue indicatorValue = value.getIndicatorValue();
        // A cell with no indicator value shows the no-data string instead of reaching the switch.
        if (indicatorValue == null) {
            return textView.getResources().getString(R.string.nodata);
        }

        // The value is cast to int before the switch; only 1 to 4 have labels. Any other result,
        // including 0, throws with the value as JSON in the message, and the exception leaves
        // onPreShow.
        int value = (int) indicatorValue.getValue();
        switch (value) {
            case 1:
                return textView.getResources().getString(R.string.policy_value_1);

            case 2:
                return textView.getResources().getString(R.string.policy_value_2);

            case 3:
                return textView.getResources().getString(R.string.policy_value_3);

            case 4:
                return textView.getResources().getString(R.string.policy_value_4);

            default:
                throw new IllegalArgumentException("No String for:" + new Gson().toJson(indicatorValue));
        }
    }
}
