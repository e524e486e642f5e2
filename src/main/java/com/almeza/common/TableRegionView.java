/*
 * Builds a vertical panel holding a hidden header, a separator, an expandable list of regions or
 * income groups with their countries, and a no-result text. The constructor picks the group list
 * by display mode and removes the excluded country taken from SelectCountyInfo. It then hands the
 * list to ExpandRegCountryAdapter, with this view as the empty-state and click callback. setFilter
 * sends search text to the adapter's filter, and when a search is cleared it restores the full
 * list and each group's expanded state. Country clicks are forwarded to the outer callback along
 * with the codes of every country in the clicked group.
 */
package com.almeza.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almeza.common.beans.Country;
import com.almeza.common.list.ExpandRegCountryAdapter;
import com.almeza.common.list.ListUtils;
import com.almeza.common.util.EmptyNotificable;
import com.almeza.common.util.RegionsUtils;
import com.almeza.common.util.SelectCountyInfo;
import com.almeza.edstats.R;
import com.almeza.edstats.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TableRegionView extends TabHostViewBuilder implements EmptyNotificable, CountryClickProcessor {
    protected static final String COUNTRY_TOPIC_NAME = "Topic";
    protected static final String COUNTRY_ITEM_NAME = "Country";
    private static final int mCountryHeaderSizeSP = 20;
    /**
     * Static, so the last search text is shared by every TableRegionView instance; setFilter
     * compares against it to tell when a non-empty search has just been cleared.
     */
    private static String mSearchText="";
    private Context mContext = null;
    private LinearLayout mLinearLayout = null;
    private TextView mHeader = null;

    private ExpandableListView mListView = null;
    private TextView mEmptyText = null;
    private DisplayMode mDisplayMode = DisplayMode.TABLE_REGION;
    private ExpandRegCountryAdapter mListAdapter = null;
    private String mExpandedCountry=null;

    /**
     * Outer receiver of country clicks; it stays null when no SelectCountyInfo is given, and
     * onCountryClick then forwards nothing.
     */
    private CountryClickProcessor mCountryClickProcessor;
    /**
     * Code of a country to hide from every group; null or empty hides nothing.
     */
    private String mExludedCode;
    private List<ExpandRegCountryAdapter.Region> dataList;

    public String getExpandedItem() {
        return mExpandedCountry;
    }

    public void setExpandedItem(String expandedCountry) {
        this.mExpandedCountry = expandedCountry;
    }

    public TableRegionView(Context context, DisplayMode type, SelectCountyInfo sci) {
        super(context);
        mContext=context;
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mDisplayMode = type;
        // sci may be null, which leaves both the callback and the excluded code unset.
        if (null != sci) {
            mCountryClickProcessor = sci.getCallback();
            mExludedCode=sci.getExcludedCountry();
        }

        mHeader = new TextView(getContext());
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextSize(mCountryHeaderSizeSP);
        mHeader.setBackgroundColor(getResources().getColor(R.color.RED_BORDER));
        mHeader.setTextColor(getResources().getColor(R.color.white));
        mHeader.setVisibility(View.GONE);
        mLinearLayout.addView(mHeader);


        mListView = new ExpandableListView(getContext());
        mListView.setGroupIndicator(null);
        mEmptyText = new TextView(getContext());
        mEmptyText.setText(getResources().getString(R.string.no_result));
        int margin = ScreenUtils.dp2Px(10);
        mEmptyText.setPadding(margin, margin, margin, margin);
        mEmptyText.setTextColor(Color.BLACK);
        mEmptyText.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        mEmptyText.setVisibility(View.GONE);

        // The panel fills its parent, while the list and the empty text wrap their content, so the
        // no-result text sits directly under the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(params);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(listParams);
        mEmptyText.setLayoutParams(listParams);
        int pix = ListUtils.getIntPxForDp(1, getContext());
        mListView.setDivider(new ColorDrawable(Color.LTGRAY));
        mListView.setDividerHeight(pix);

        mListView.setSelector(android.R.color.transparent);
        mListView.setChildDivider(new ColorDrawable(Color.LTGRAY));


        mLinearLayout.addView(ListUtils.getSeparator(getContext(), Color.GRAY, pix));
        mLinearLayout.addView(mListView);
        mLinearLayout.addView(mEmptyText);


        // Only TABLE_INCOME and TABLE_REGION pick a data list here.
        switch (mDisplayMode) {
            case TABLE_INCOME:
                dataList=  RegionsUtils.initINCOMEList();
                break;
            case TABLE_REGION:
                dataList = RegionsUtils.initREGIONSList();
                break;
        }
        // Runs before the adapter is built so that the adapter never receives the excluded
        // country.
        removeIfneedExcludedCountry();
        mListAdapter = new ExpandRegCountryAdapter(context, mListView, dataList,this);
        mListView.setAdapter(mListAdapter);


    }

    /**
     * Looks up the Country for the code and removes it from each group that contains it, so a
     * country listed in several groups disappears from all of them; matching relies on Country
     * equality in contains and remove.
     */
    private void removeIfneedExcludedCountry() {
        if(mExludedCode==null || mExludedCode.length()==0)
            return;
        Country objSelected= Country.get(mExludedCode);
        for (ExpandRegCountryAdapter.Region cr: dataList) {
            if(cr.getItems().contains(objSelected)){
                cr.getItems().remove(objSelected);
            }
        }
    }
    @Override
    public View getTabHostView() {
        return mLinearLayout;
    }

    @Override
    public View setFilter(CharSequence filter) {
        super.setFilter(filter);

        // This branch runs only when the filter becomes empty after a non-empty search. For
        // example, typing "ge" and then clearing it restores the list, while an empty filter with
        // no prior search falls through to the adapter filter.
        if (filter.length() == 0 && mSearchText.length() > 0) {
            // Flags are read from the full list before restoreFullList replaces the adapter data,
            // and are then reapplied to the view by group position.
            boolean[] expanded = getExpanded(mListAdapter.getFullList());
            mListAdapter.restoreFullList();
            restoreExpandedState(mListView, expanded);
            mEmptyText.setVisibility(View.GONE);
        } else {
            // The no-result text is not changed here; it is toggled through onListCountChanged.
            mListAdapter.getFilter().filter(filter);
        }
        // Saved after the branch so that the next call can see whether this one was a non-empty
        // search.
        mSearchText = filter.toString();
        return mLinearLayout;
    }

    /**
     * Returns one flag per group, where index i matches group position i.
     */
    protected boolean[] getExpanded(List<ExpandRegCountryAdapter.Region> itemList) {
        boolean[] res = new boolean[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            res[i] = itemList.get(i).isExpanded();
        }

        return res;
    }

    /**
     * Expands or collapses each group the adapter reports, reading the flag at the same position
     * in bs.
     */
    protected void restoreExpandedState(ExpandableListView listView, boolean[] bs) {
        for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
            if (bs[i]) {
                listView.expandGroup(i);
            } else {
                listView.collapseGroup(i);
            }
        }
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public void onListCountChanged(boolean empty) {
        mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }


    /**
     * Finds the first group in dataList with the given code and collects getCode2iso of each
     * country it still holds. It then forwards the group code, the clicked country and that list;
     * the incoming alternativeCodes argument is not passed on. For example, a click in a group of
     * three countries forwards three codes.
     */
    @Override
    public void onCountryClick(String regionCode,Country country,ArrayList<String> alternativeCodes) {
        ExpandRegCountryAdapter.Region regSelected = null;
        for (ExpandRegCountryAdapter.Region cr: dataList) {
            if(cr.getCode().equals(regionCode)){
                regSelected=cr;
                break;
            }
        }
        Log.v("rom", "onCountryClick " + regionCode);

        if(regSelected!=null && mCountryClickProcessor!=null){
            ArrayList<String> alternativeCountryCodes = new ArrayList<>();
            for (Country c : regSelected.getItems()) {
                alternativeCountryCodes.add(c.getCode2iso());
            }
            mCountryClickProcessor.onCountryClick(regSelected.getCode(), country, alternativeCountryCodes);
        }
    }

}
