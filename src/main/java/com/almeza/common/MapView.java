/*
 * Wraps a MapComponent in a plain LinearLayout that serves as one tab's content. The map reports
 * taps back to this view. Each tap on a known country is handled half a second later: the country
 * goes to the callback taken from SelectCountyInfo, unless its code is the excluded one, and the
 * map selection is then cleared. Tab activation and deactivation are passed on to the map, and
 * lockPosition pins the screen to its current orientation.
 */
package com.almeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.almeza.common.beans.Country;
import com.almeza.common.map.CountryAndTimeClickInterface;
import com.almeza.common.map.MapComponent;
import com.almeza.common.util.SelectCountyInfo;
import com.almeza.edstats.activity.BasicActivity;

public class MapView extends TabHostViewBuilder implements CountryAndTimeClickInterface {

    private LinearLayout linearLayout;
    /**
     * Milliseconds between a tap and its handling, so the selection stays visible for 500 ms
     * before it is cleared.
     */
    private static final int DELAY_OPEN_QUERY = 500;
    private MapComponent mMapComponent;

    private CountryClickProcessor mCountryClickProcessor;
    private String mExludedCode;

    public MapView(Context context, SelectCountyInfo sci) {
        super(context);
        linearLayout = new LinearLayout(context);

        // With a null sci, the callback and excluded code stay null, so taps only clear the
        // selection.
        if (sci!=null) {
            mCountryClickProcessor = sci.getCallback();
            mExludedCode = sci.getExcludedCountry();
        }

        // The context is cast to BasicActivity, so this view can only be built from such an
        // activity, otherwise a ClassCastException is thrown.
        this.mMapComponent = new MapComponent((BasicActivity)context, linearLayout);
        mMapComponent.setOnCountryClickLisneter(this);
    }

    public View getTabHostView() {
        return linearLayout;
    }

    public boolean isSearhPanel() {
        return false;
    }

    @Override
    public void lockPosition() {
        // Unlike the base class, which unlocks orientation, this keeps the current orientation
        // class but still lets the sensor flip between its two variants (for example, landscape
        // and reverse landscape).
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE){
            ((Activity)context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            ((Activity)context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onEmptyClick() {
    }

    public void onCountryClick(final String countryCode, final int year, Point point) {

        // Codes that Country.get does not resolve are ignored entirely; no callback runs and the
        // selection is not cleared.
        final Country country = Country.get(countryCode);

        if (country != null) {

            // A no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // When no code was excluded, equals(null) is false, so every country passes
                    // this check.
                    if (!countryCode.equals(mExludedCode) && mCountryClickProcessor != null) {
                        // The callback is set only when the constructor received a SelectCountyInfo.
                        // Region is passed as null from the map.
                        mCountryClickProcessor.onCountryClick(null, country, TableABCView.getCollectionForQuery(country));
                    }

                    // Runs whether or not the callback fired, so a tap on the excluded country
                    // still deselects it.
                    mMapComponent.clearCountrySelection();
                }
            }, DELAY_OPEN_QUERY);
        }
    }

    /**
     * Event caused by tab activation
     */
    public void activated() {
        if (mMapComponent!=null) //map isnt initialized after startup app
            mMapComponent.tabActivated();
    }

    /**
     * Event caused by tab deactivation
     */
    public void deactivated() {
        if (mMapComponent!=null) //map isnt initialized after startup app
            mMapComponent.tabDeactivated();
    }
}
