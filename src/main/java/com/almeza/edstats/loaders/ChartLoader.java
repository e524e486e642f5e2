/*
 * Loads chart data on a background thread. It clones the query, has the helper fetch the query's
 * indicators and countries online, reads the stored values back and turns them into a series
 * collection. The online outcome is kept so that delivery can show a load-error dialog.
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
import java.util.concurrent.atomic.AtomicBoolean;

public class ChartLoader extends BaseLoader<SeriesCollection> {
    private CustomQuery mQuery;
    /**
     * Set in loadInBackground and read in deliverResult; it starts false.
     */
    private AtomicBoolean isOnlineOk = new AtomicBoolean();

    public ChartLoader(Context context, CustomQuery query) {
        super(context);
        mQuery = query;
    }

    @Override
    public SeriesCollection loadInBackground() {
        // query может меняться и указываться в теле другого объекта, поэтому здесь работаем с
        // локальной копией
        mQuery = mQuery.clone();

        List<String> indicators = OueryDataLoaderUtils.getIndicators(mQuery);
        List<String> countries = OueryDataLoaderUtils.getCountries(mQuery);

        isOnlineOk.set(OueryDataLoaderUtils.loadFromInternet(mQuery, indicators, countries));

        List<IndicatorValue> indicatorValues = OueryDataLoaderUtils.queryIndicatorValues(mQuery, indicators, countries);

        if (indicatorValues.isEmpty()) {
            return null;
        }

        return ChartUtils.createSeriesCollection(mQuery, indicatorValues);
    }

    @Override
    public void deliverResult(SeriesCollection data) {
        super.deliverResult(data);

        if (!isOnlineOk.get()) {
            Dialogs.errorDataLoad(getContext());
        }
    }
}
