/*
 * Loads ranking data in the background. It clones the query, fetches its indicators and countries
 * online, reads the stored values and groups them into series collections keyed by string. A null
 * result means no values were found, and a failed online load brings up an error dialog when the
 * result is delivered.
 */
package com.almeza.edstats.loaders;

import android.content.Context;

import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.utils.ChartUtils;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.OueryDataLoaderUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RankChartLoader extends BaseLoader<Map<String, SeriesCollection>> {
    private CustomQuery mQuery;
    private AtomicBoolean isOnlineOk = new AtomicBoolean();

    public RankChartLoader(Context context, CustomQuery query) {
        super(context);
        mQuery = query;
    }

    @Override
    public Map<String, SeriesCollection> loadInBackground() {
        // query может меняться и указываться в теле другого объекта, поэтому здесь работаем с
        // локальной копией
        mQuery = mQuery.clone();

        List<String> indicators = OueryDataLoaderUtils.getIndicators(mQuery);
        List<String> countries = OueryDataLoaderUtils.getCountries(mQuery);

        // Stored atomically because it is written during the background load and read in
        // deliverResult.
        isOnlineOk.set(OueryDataLoaderUtils.loadFromInternet(mQuery, indicators, countries));

        List<IndicatorValue> indicatorValues = OueryDataLoaderUtils.queryIndicatorValues(mQuery, indicators, countries);

        if (indicatorValues.isEmpty()) {
            return null;
        } else {
            // Unlike ChartLoader, this passes only the values and not the query.
            return ChartUtils.createRankSeriesCollection(indicatorValues);
        }
    }

    @Override
    public void deliverResult(Map<String, SeriesCollection> data) {
        super.deliverResult(data);

        if (!isOnlineOk.get()) {
            Dialogs.errorDataLoad(getContext());
        }
    }
}
