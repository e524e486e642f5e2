/*
 * Describes one saved data query: the countries and indicators it covers, a full year range with
 * an optional narrower visible range, the view type, the sort column, compare countries and the
 * current selection. Identity rests on the id string alone, because equals and hashCode ignore
 * every other field. The list setters clear and refill the existing lists rather than replacing
 * them, so lists handed out earlier by the getters see the new content. show() picks an activity
 * from the origin and view type and passes the query itself as the "extra_query" intent extra,
 * which needs it to be Serializable.
 */
package com.almeza.common.database;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.allario.chart.data.ViewType;
import java.util.Objects;
import com.allario.libs.utils.SerializableUtils;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.config.Config;
import com.almeza.common.list.ListUtils;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.AQDataActivity;
import com.almeza.edstats.activity.ByCountryAllIndicators;
import com.almeza.edstats.activity.ByCountryOneIndicator;
import com.almeza.edstats.activity.ByIndicatorDataActivity;
import com.almeza.edstats.activity.PolicyDataTableActivity;
import com.almeza.edstats.objects.AQManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class CustomQuery implements Serializable {

    /**
     * Sort column codes. SORT_A_Z is what getSortColumnCode returns when none is set, and
     * isSortByAgregates counts SORT_A_Z, SORT_BY_INCOME and SORT_BY_REGION as aggregate sorts.
     */
    public static final String SORT_BY_REGION = "REGION";
    public static final String SORT_BY_RANK = "RANK";
    public static final String SORT_BY_RANK_VALUE = "RANK_V";
    public static final String SORT_BY_RANK_YEAR = "RANK_Y";
    public static final String SORT_BY_INCOME = "INCOME";
    public static final String SORT_A_Z = "COUNTRY";

	private static final long serialVersionUID = 5867910003603534496L;

    private int endYear;
    private int startYear;

    private boolean isByCountry;

    private String id;
    private String name;
    private final ArrayList<String> countries = new ArrayList<>();
    private final ArrayList<String> indicators = new ArrayList<>();
    private ViewType type = ViewType.TABLE;
    /**
     * Only the first entry matters to getCompareCountryCode and isCompareMode; any further codes
     * are just kept for callers of getCompareCountryCodes.
     */
    private List<String> compareCountryCodes = new ArrayList<>();

    /**
     * Topic code:
     * WDI topic, EdStats topic...
     */
    private String owner;
    /**
     * A value of 0 means no narrower range: getVisibleStartYear and getVisibleEndYear then fall
     * back to startYear and endYear.
     */
    private int visibleStartYear;
    private int visibleEndYear;
    private boolean isDefault;
    private String currentCountry;
    private String currentIndCode;
    private boolean isFavorite;
    private WorldbankApplication.Origin origin;

    private int mCurrentYear;
    private int mapLocation;
    private String mSortColumnCode;
    private boolean isSortAsc;

    public CustomQuery(String name, @NonNull WorldbankApplication.Origin origin) {
        this(name, null, origin);
    }

    public CustomQuery(String name, String id, @NonNull WorldbankApplication.Origin origin) {
        setName(name);
        setOrigin(origin);
        // Without an id a random UUID is used, so each query built this way is unequal to every
        // other query.
        this.id = id == null ? UUID.randomUUID().toString() : id;
    }

    public boolean isSortAsc() {
        return isSortAsc;
    }

    public void setIsSortAsc(boolean value) {
        isSortAsc = value;
    }

    @NonNull
    public String getSortColumnCode() {
        // A null code reads as SORT_A_Z, so callers never get null, and setting null restores the
        // alphabetical default.
        return mSortColumnCode == null ? SORT_A_Z : mSortColumnCode;
    }

    public void setSortColumnCode(String value) {
        mSortColumnCode = value;
    }

    public String getCompareCountryCode() {
        return ListUtils.isEmpty(compareCountryCodes) ? null : compareCountryCodes.get(0);
    }

    public List<String> getCompareCountryCodes() {
        return compareCountryCodes;
    }

    public void setCompareCountryCodes(List<String> compareCountryCodes) {
        // Clear then addAll keeps the same list instance; a null argument would throw in addAll
        // after the old codes were already cleared.
        this.compareCountryCodes.clear();
        this.compareCountryCodes.addAll(compareCountryCodes);
    }

    public void setCompareCountryCode(String code2let) {
        compareCountryCodes.clear();
        compareCountryCodes.add(code2let);
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setIsByCountry(boolean isByCountry) {
        this.isByCountry = isByCountry;
    }

    @Override
    public CustomQuery clone() {
        // The copy keeps the id, so it equals the original. Its name is then set from getName(),
        // so a placeholder or resource-derived display name is stored as a plain name in the
        // clone.
        CustomQuery clone = SerializableUtils.cloneSerializable(this);
        clone.setName(getName());
        return clone;
    }

    public void generateNewId() {
        // A fresh id gives a new identity: the query no longer equals, or replaces in the manager,
        // the entry stored under its old id.
        this.id = UUID.randomUUID().toString();
    }

    public String getName() {

        // An unnamed query whose id is in AQManager.NEW_QUERIES_ID gets a localized placeholder:
        // "-1" gives the table text, "-2" the chart text, and any other id in that set the map
        // text.
        if (null == name && AQManager.NEW_QUERIES_ID.contains(id)){

            if (id.equals("-1")){

                return App.getAppContext().getString(R.string.new_table_query);

            } else if (id.equals("-2")) {
                return App.getAppContext().getString(R.string.new_chart_query);
            } else {
                return App.getAppContext().getString(R.string.new_map_query);
            }
        }

        // In the WDI application, default queries ignore the stored name and use the string
        // resource looked up by their id.
        if (App.getApplicationType() == Config.ApplicationType.WDI && isDefault)
            return ResourceUtils.getString(id);

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns start year of visible range.
     */
    public int getVisibleStartYear() {
        // Example: startYear 1990 and visibleStartYear 0 give 1990; after setVisibleYears(2000,
        // 2010) this gives 2000.
        return visibleStartYear == 0 ? startYear : visibleStartYear;
    }

    /**
     * All visible range -- all data range.
     */
    public void resetVisibleYears() {
        setVisibleYears(0, 0);
    }

    public void setVisibleYears(int chartStartYear, int chartEndYear) {
        this.visibleStartYear = chartStartYear;
        this.visibleEndYear = chartEndYear;
    }

    /**
     * @return end year of visible range.
     */
    public int getVisibleEndYear() {
        return visibleEndYear == 0 ? endYear : visibleEndYear;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(Collection<String> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public String toString() {
        // Reads the raw field rather than getName(), so no placeholder or resource name is
        // applied, and a null name prints as "null".
        return String.valueOf(name);
    }

    public List<String> getIndicators() {
        return indicators;
    }

    public void setIndicators(Collection<String> indicators) {
        this.indicators.clear();
        this.indicators.addAll(indicators);
    }

    public String getCurrentIndicator() {
        // Lazily takes the first indicator and keeps it. If none was set and the list is empty,
        // get(0) throws IndexOutOfBoundsException.
        if (null == currentIndCode)
            currentIndCode = indicators.get(0);
        
        return currentIndCode;
    }

    public void setCurrentIndicator(String indicatorCode) {
        currentIndCode = indicatorCode;
    }

    public ViewType getViewType() {
        return type;
    }

    public void setViewType(@NonNull ViewType viewType) {
        type = viewType;
    }

    public boolean isCompareMode() {
        return getCompareCountryCode() != null;
    }

    @Override
    public int hashCode() {
        // Only the id takes part, matching equals. Changing the id of a query already held in a
        // hashed collection leaves it under the old hash.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CustomQuery && Objects.equals(id, ((CustomQuery) object).id);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String queryId) {
        this.id = queryId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public WorldbankApplication.Origin getOrigin() {
        return origin;
    }

    public void setOrigin(WorldbankApplication.Origin origin) {
        this.origin = origin;
    }

    @Nullable
    public String getCurrentCountry() {
        // Same lazy default as getCurrentIndicator, using the first country. Despite @Nullable, an
        // empty list with no current country throws instead of returning null.
        if (currentCountry == null)
            currentCountry = countries.get(0);

        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public boolean isByCountry() {
        return isByCountry;
    }

    public void show(Context context) {

        Class<?> clazz = null;
        // BY_COUNTRY splits by view: TABLE opens the all-indicators screen, and any other view the
        // one-indicator screen. Origins not listed leave clazz null, and a null origin makes the
        // switch throw NullPointerException.
        switch (origin) {
            case BY_COUNTRY:
                if (getViewType() == ViewType.TABLE)
                    clazz = ByCountryAllIndicators.class;
                else
                    clazz = ByCountryOneIndicator.class;
                break;

            case BY_INDICATORS:
            case BY_TOPIC:
                clazz = ByIndicatorDataActivity.class;
                break;

            case EXPLORE:
                clazz = AQDataActivity.class;
                break;

            case POLICY:
                clazz = PolicyDataTableActivity.class;
                break;
        }

		// No activity fits this origin, so nothing is started.
		if (clazz == null) {
            Log.w("rom", "Query.show(...) clazz==null");
            return;
        }

		Intent intent = new Intent(context, clazz);
        intent.putExtra("extra_query", this);
        context.startActivity(intent);
    }

    public boolean isOffline(){
        // && binds tighter than ||. The query is offline when its origin is neither EXPLORE nor
        // POLICY, or, in the EdStats application, when it is a default query of any origin.
        return getOrigin() != WorldbankApplication.Origin.EXPLORE &&
                getOrigin() != WorldbankApplication.Origin.POLICY ||
                App.getApplicationType() == Config.ApplicationType.EDSTATS && isDefault();
    }

    public int getCurrentYear() {
        return mCurrentYear;
    }

    public void setCurrentYear(int currentYear) {
        mCurrentYear = currentYear;
    }

    public int getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(int location) {
        mapLocation = location;
    }

    /**
     * @return true if query sorted by alphabet, income or region. And false otherwise.
     */
    public boolean isSortByAgregates() {
        // Never null, because an unset code becomes SORT_A_Z and so counts as aggregate. RANK,
        // RANK_V and RANK_Y return false.
        String sort = getSortColumnCode();
        switch (sort) {
            case CustomQuery.SORT_A_Z:
            case CustomQuery.SORT_BY_INCOME:
            case CustomQuery.SORT_BY_REGION:
                return true;

            default:
                return false;

        }
    }
}
