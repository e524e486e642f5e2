package com.almeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base for a tab's content. Subclasses supply the view, and may override search, expanded item and
 * orientation handling.
 */
public abstract class TabHostViewBuilder extends LinearLayout {
    protected Context context;
    protected String key;

    public enum DisplayMode {
        TABLE_REGION, // Display countries of each regions
        TABLE_INCOME, // Display countries of each income group
        TABLE_ABC // Display list of country ranked alphabetically
    }

    public TabHostViewBuilder(Context context) {
        super(context);
        this.context = context;
    }

    public abstract View getTabHostView();

    /**
     * By default a tab shows the search panel; MapView returns false.
     */
    public boolean isSearhPanel() {
        return true;
    }

    public boolean onBack() {
        return true;
    }

    /**
     * By default the filter is ignored and null is returned; TableABCView returns its filtered
     * layout.
     */
    public View setFilter(CharSequence text) {
        return null;
    } //set search filter for Linked List with countries / number of lines is decide by num of matches

    public String getExpandedItem() {
        return null;
    }

    public void setExpandedItem(String expandedCountry) {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * By default orientation follows the device; MapView fixes the current one instead.
     */
    public void lockPosition() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
