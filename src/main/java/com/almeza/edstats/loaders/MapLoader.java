/*
 * Loads map data in the background and fills the shared MapXMLObjects singleton with one
 * time-stamped value per indicator value, then has it build its intervals. The returned
 * SimpleTimeConfig carries only the span of years found, while the values themselves stay in the
 * singleton. A failed online load is remembered and reported by a dialog on delivery.
 */
package com.almeza.edstats.loaders;

import android.content.Context;
import android.graphics.Color;

import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.map.MapXMLObjects;
import com.almeza.common.map.SimpleTimeConfig;
import com.almeza.common.map.TimeObject;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.OueryDataLoaderUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapLoader extends BaseLoader<SimpleTimeConfig> {
    private CustomQuery mQuery;
    private AtomicBoolean isOnlineOk = new AtomicBoolean();

    public MapLoader(Context context, CustomQuery query) {
        super(context);
        mQuery = query;
    }

    @Override
    public SimpleTimeConfig loadInBackground() {
        // query может меняться и указываться в теле другого объекта, поэтому здесь работаем с
        // локальной копией
        mQuery = mQuery.clone();

        List<String> indicators = OueryDataLoaderUtils.getIndicators(mQuery);
        List<String> countries = OueryDataLoaderUtils.getCountries(mQuery);

        isOnlineOk.set(OueryDataLoaderUtils.loadFromInternet(mQuery, indicators, countries));

        // When the query ends at the MRV year, values flagged MRV are placed at that year instead
        // of at their own date.
        boolean isShowMrv = mQuery.getEndYear() == Config.MRV_YEAR;
        List<IndicatorValue> indicatorValues = OueryDataLoaderUtils.queryIndicatorValues(mQuery, indicators, countries);

        if (indicatorValues.isEmpty()) {
            return null;
        } else {
            MapXMLObjects mapObjects = MapXMLObjects.getInstance();
            mapObjects.reInit(Color.GRAY);

            // Start at the opposite extremes so the first date sets both bounds; the list is
            // non-empty here, so neither extreme survives. Example: dates 2005, 2010 and 2008 give
            // from 2005 and to 2010.
            int from = Integer.MAX_VALUE;
            int to = Integer.MIN_VALUE;
            int date;
            for (IndicatorValue indicatorValue : indicatorValues) {
                if (indicatorValue.isMrv() && isShowMrv) {
                    date = Config.MRV_YEAR;
                } else {
                    date = indicatorValue.getDate();
                }

                from = Math.min(from, date);
                to = Math.max(to, date);

                mapObjects.add(indicatorValue.getCountry2Code(), new TimeObject(date), indicatorValue.getValue());
            }

            // Called after the loop, once every value is in the singleton.
            MapXMLObjects.getInstance().generateIntervals();

            return new SimpleTimeConfig(from, to, 0);
        }
    }

    @Override
    public void deliverResult(SimpleTimeConfig data) {
        super.deliverResult(data);

        if (!isOnlineOk.get()) {
            Dialogs.errorDataLoad(getContext());
        }
    }
}
