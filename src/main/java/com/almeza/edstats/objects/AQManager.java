/*
 * Holds the app-wide current query and tells one listener whenever it is replaced. Three template
 * queries with ids "-1", "-2" and "-3" stand for a new table, chart and map. When one of them
 * becomes current it is renamed to the localized new-query title. getNewQueryIdForViewType picks
 * the template id for a view type. Deleting a query removes it from storage and, if it was
 * current, clears the current query.
 */
package com.almeza.edstats.objects;

import android.support.annotation.StringRes;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.App;
import com.almeza.edstats.R;

import java.util.Arrays;
import java.util.List;

public class AQManager {
    public static final CustomQuery NEW_TABLE_QUERY = new CustomQuery(null, "-1", WorldbankApplication.Origin.EXPLORE);
    public static final CustomQuery NEW_CHART_QUERY = new CustomQuery(null, "-2", WorldbankApplication.Origin.EXPLORE);
    public static final CustomQuery NEW_MAP_QUERY = new CustomQuery(null, "-3", WorldbankApplication.Origin.EXPLORE);
    public static final List<String> NEW_QUERIES_ID = Arrays.asList("-1", "-2", "-3");

    static {
        // Only the chart and map templates get a view type here; the table template keeps whatever
        // its constructor sets.
        NEW_CHART_QUERY.setViewType(ViewType.CHARTLINES);
        NEW_MAP_QUERY.setViewType(ViewType.MAP);
    }

    private CustomQuery query;
    private OnQueryChangeListener mOnQueryChangeListener;

    private static AQManager sInstance;

    private AQManager() {
    }

    /**
     * Creates the single instance lazily on first call.
     */
    public static AQManager get() {
        if (sInstance == null) {
            sInstance = new AQManager();
        }
        return sInstance;
    }

    public static String getNewQueryTitle() {
        return string(R.string.aq_new_query_title);
    }

    private static String string(@StringRes int resId) {
        return App.getAppContext().getString(resId);
    }

    public CustomQuery getQuery() {
        return query;
    }

    public void setQuery(CustomQuery query) {
        // Compares references, so passing the current object again neither renames it nor notifies
        // the listener; null is accepted and notified.
        if (query != this.query) {
            this.query = query;
            // The rename changes the passed template object in place.
            if (query != null && (query.equals(NEW_TABLE_QUERY) || query.equals(NEW_CHART_QUERY) || query.equals(NEW_MAP_QUERY))) {
                query.setName(getNewQueryTitle());
            }

            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onAqQueryChange();
            }
        }
    }

    /**
     * Удаляет запрос из persist-storage, и если запрос включен,
     * вызывает {@link AQManager#setQuery(CustomQuery)}
     */
    public void deleteQuery(CustomQuery query) {
        CustomQueryManager.get().deleteQuery(query);

        String currQueryId = this.query == null ? null : this.query.getId();
        // The deleted query's id must be non-null. Matching is by id, so a different object with
        // the same id also clears the current query.
        if (query.getId().equals(currQueryId)) {
            setQuery(null);
        }
    }

    public void setQueryChangeListener(OnQueryChangeListener onQueryChangeListener) {
        mOnQueryChangeListener = onQueryChangeListener;
    }

    public void destroy() {
        // Clears without notifying the listener.
        mOnQueryChangeListener = null;
        query = null;
    }

    public static String getNewQueryIdForViewType(ViewType viewType) {
        switch (viewType) {
            case MAP:
                return NEW_MAP_QUERY.getId();
            case RANK:
            case TABLE:
                return NEW_TABLE_QUERY.getId();
            case CHARTBARS:
            case CHARTLINES:
                return NEW_CHART_QUERY.getId();
            default:
                throw new IllegalArgumentException();
        }
    }

    public interface OnQueryChangeListener {
        void onAqQueryChange();
    }
}
