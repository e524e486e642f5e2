/*
 * Loads table data in the background. It clones the query, fetches its indicators and countries
 * online, reads the stored values and builds table data of TableCell items from the query and
 * those values. An empty value list yields null, and a failed online load shows an error dialog on
 * delivery.
 */
package com.almeza.edstats.loaders;

import android.content.Context;

import com.allario.libs.spanheadtable.TableData;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.OueryDataLoaderUtils;
import com.almeza.edstats.utils.TableUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TableLoader extends BaseLoader<TableData<TableCell>> {
    private CustomQuery mQuery;
    private AtomicBoolean isOnlineOk = new AtomicBoolean();

    public TableLoader(Context context, CustomQuery query) {
        super(context);
        mQuery = query;
    }

    @Override
    public TableData<TableCell> loadInBackground() {
        // query может меняться и указываться в теле другого объекта, поэтому здесь работаем с
        // локальной копией
        mQuery = mQuery.clone();

        List<String> indicators = OueryDataLoaderUtils.getIndicators(mQuery);
        List<String> countries = OueryDataLoaderUtils.getCountries(mQuery);

        // The flag is kept even when the fetch fails; the values are still queried afterwards, so
        // a failed fetch does not by itself end the load.
        isOnlineOk.set(OueryDataLoaderUtils.loadFromInternet(mQuery, indicators, countries));

        List<IndicatorValue> indicatorValues = OueryDataLoaderUtils.queryIndicatorValues(mQuery, indicators, countries);

        if (indicatorValues.isEmpty()) {
            return null;
        } else {
            return TableUtils.createTableData(mQuery, indicatorValues);
        }
    }

    @Override
    public void deliverResult(TableData<TableCell> data) {
        super.deliverResult(data);

        if (!isOnlineOk.get()) {
            Dialogs.errorDataLoad(getContext());
        }
    }
}
