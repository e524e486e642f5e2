/*
 * Alphabetical country tab with pinned headers, a fast-scroll index bar and a search filter. The
 * constructor builds one full row list: countries grouped under letter separators (or under one
 * country header for Chinese), followed by the region, income and other aggregates, leaving out
 * the excluded code. Adapter rows report clicks to onCountryClick. That method forwards the
 * country to the handover callback with its category code and every code of the same type.
 * setFilter installs the full list directly when the search is cleared and otherwise runs
 * ABCFilter, which keeps each matching group under its separator; publishResults puts the result
 * in a fresh adapter and shows or hides the no-result text.
 */
package com.almeza.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.list.CountryABCNamesAdapter;
import com.almeza.common.list.LinkedListItem;
import com.almeza.common.list.ListUtils;
import com.almeza.common.list.OverlayHeadersListView2;
import com.almeza.common.util.SelectCountyInfo;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays all countries in alphabetical order, followed by the regional,
 * income and other aggregates, with a search filter.
 */
public class TableABCView extends TabHostViewBuilder implements
		Filterable, CountryClickProcessor {

	/**
	 * setTextSize with a bare float uses scaled pixels, so this is 20 sp.
	 */
	private static final int mCountryHeaderSizeSP = 20;
	private Context mContext = null;
	private LinearLayout mLinearLayout = null;
	private TextView mHeader = null;
	private OverlayHeadersListView2 mListView = null;
	private TextView mEmptyText = null;
	/**
	 * Always overwritten by the constructor argument.
	 */
	private DisplayMode mDisplayMode = DisplayMode.TABLE_REGION;
	private CountryABCNamesAdapter mListAdapter = null;
	/**
	 * Text from the previous setFilter call, used to detect when the search is cleared.
	 */
	private String mSearchText = "";
	/**
	 * Only stored and returned through the expanded-item accessors; nothing else in this class
	 * reads it.
	 */
	private String mExpandedCountry = null;
	private CountryClickProcessor mCountryClickProcessor; //for handover
	private String mExludedCode;

	protected static final String COUNTRY_TOPIC_NAME = "Topic";
	protected static final String COUNTRY_ITEM_NAME = "Country";

	/**
	 * The ABCFilter scans these rows, and clearing the search shows them again.
	 */
	private ArrayList<LinkedListItem> mListFull; // list contains all rows def
	/**
	 * Created lazily by getFilter and then reused.
	 */
	private Filter filter;

	public TableABCView(Context context, DisplayMode displayMode,
                        SelectCountyInfo sci) {
		super(context);

        // Initialize fields
		mContext = context;
		mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mDisplayMode = displayMode;

        // Without sci the callback stays null and a null excluded code is passed to every
        // ListUtils call.
        if (sci!=null) {
            mCountryClickProcessor = sci.getCallback();
            mExludedCode = sci.getExcludedCountry();
        }

        // Header, hidden by default
		mHeader = new TextView(getContext());
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextSize(mCountryHeaderSizeSP);
		mHeader.setBackgroundColor(getResources().getColor(R.color.RED_BORDER));
		mHeader.setTextColor(getResources().getColor(R.color.white));
		mHeader.setVisibility(View.GONE);
		mLinearLayout.addView(mHeader);

		mListView = new OverlayHeadersListView2(getContext());

		// Empty list
		mEmptyText = new TextView(getContext());
		mEmptyText.setText(getResources().getString(R.string.no_result));
		int padding = ScreenUtils.dp2Px(10);
		mEmptyText.setPadding(padding, padding, padding, padding);
		mEmptyText.setTextColor(Color.BLACK);
		mEmptyText.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		mEmptyText.setVisibility(View.GONE);

		// Layout
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mLinearLayout.setLayoutParams(params);
		mLinearLayout.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams params1 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(params1);
		mEmptyText.setLayoutParams(params1);

		// Divider
		int onePixel = ListUtils.getIntPxForDp(1f, getContext());
		mLinearLayout.addView(ListUtils.getSeparator(getContext(), Color.GRAY,
				onePixel));

		// Add listview and empty text
		this.mLinearLayout.addView(mListView);
		this.mLinearLayout.addView(mEmptyText);

		mListFull = new ArrayList<LinkedListItem>();

        // Chinese names are not grouped by letter
        if (Locale.getDefault().getLanguage().equals("zh"))
            ListUtils.addCountriesWithCountryHeader(mListFull, mExludedCode);
        else
            ListUtils.addAllCountriesWithLetterSeparator(mListFull, mExludedCode);

        // Add separated aggregates
		ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.REGION,
                mExludedCode);
		ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.INCOME,
                mExludedCode);
		ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.OTHER,
                mExludedCode);

        // Inflated with the list as parent for its layout params but not attached (false), then
        // handed to the list as its pinned header.
        TextView header = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_item_header, mListView, false);
        header.setTypeface(App.TYPEFACE);

        // The adapter receives this view as its click processor and, further down, also serves as
        // the list's scroll listener.
        mListAdapter = new CountryABCNamesAdapter(mContext, mListFull,
				false, this);
		mListView.setAdapter(mListAdapter);

		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setFocusableInTouchMode(false);
        mListView.setPinnedHeaderView(header);
		mListView.setOnScrollListener(mListAdapter);
		mListView.setDividerHeight(0);
		// A cache colour hint of 0 is transparent, matching the transparent background while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setFastScrollEnabled(true);
		mListView.setEnabledIndexBar(true);
	}

	@Override
	public String getExpandedItem() {
		return mExpandedCountry;
	}

	@Override
	public void setExpandedItem(String expandedCountry) {
		this.mExpandedCountry = expandedCountry;
	}

	public View getTabHostView() {
		return mLinearLayout;
	}

	public View setFilter(CharSequence text) {
		super.setFilter(text);

		// The index bar is enabled only when the search box is empty.
		mListView.setEnabledIndexBar(text.length() == 0);

		// Clearing a non-empty search, e.g. going from "f" to "", restores the full list at once
		// without filtering. Any other text, including an empty search while nothing was typed
		// before, goes through the asynchronous filter.
		if (text.length() == 0 && mSearchText.length() > 0) {
			mListAdapter = new CountryABCNamesAdapter(mContext, mListFull,
					false, this);
			mListView.setAdapter(mListAdapter);
			mEmptyText.setVisibility(View.GONE);
		} else {
			getFilter().filter(text);
		}

		// Saved after the check above so that the check compares against the previous text.
		mSearchText = text.toString();
		return mLinearLayout;
	}

	// Used for the OPEN QUERY button
	public static ArrayList<String> getCollectionForQuery(Country country) {
		// Returns every code of the clicked country's type, copied from Config's set into a new
		// list in the set's iteration order.
		Country.CountryTypes currentCT = country.getCountryType();

		//set is unique copy, list - not
		return new ArrayList<String>(Config.get().getCountryCodesSetByType(currentCT));
	}

	/**
	 * Called from adapter rows. Forwards to the handover callback, when one was given, with the
	 * aggregate's category code, null for other types, and the codes of the same type.
	 */
	public void onCountryClick(String region, Country clickedCountry,
			ArrayList<String> countryInRegion) {

		// The passed countryInRegion is not used; the list is recomputed from the clicked
		// country's type.
		ArrayList<String> countries = getCollectionForQuery(clickedCountry);
		if (mCountryClickProcessor != null)
			mCountryClickProcessor.onCountryClick(createOwnerCode(clickedCountry), clickedCountry, countries);

	}

    /**
     * Maps an aggregate's type to its category's code from Config; e.g. an income-group row yields
     * the code of "CAT_INCOME", and any other type yields null.
     */
    private String createOwnerCode(Country clickedCountry) {
        String code;
        switch (clickedCountry.getCountryType()){
            case REGION:
                code = Config.get().getCategory("CAT_REGIONAL").getCode();
                break;
            case INCOME:
                code = Config.get().getCategory("CAT_INCOME").getCode();
                break;
            case OTHER:
                code = Config.get().getCategory("CAT_OTHER").getCode();
                break;
            default:
                code = null;
                break;
        }
        return code;
    }

	// Filter for the search text
	public Filter getFilter() {
		// One shared Filter, so a new filter call cancels its earlier requests that have not yet
		// run.
		if (filter == null)
			filter = new ABCFilter();
		return filter;
	}

	// Class for search list
	private class ABCFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Lowercased with the default locale, like the names below, so matching ignores case.
			String template = constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();

			// An empty constraint returns the full list unchanged.
			if (constraint != null && constraint.toString().length() > 0) {

				List<LinkedListItem> founded = new ArrayList<LinkedListItem>();

				LinkedListItem currentSep = null;
				List<LinkedListItem> subGroup = null;

				// Collect matches per separator; a separator is kept only if
				// its group has matches
				for (LinkedListItem item : mListFull) {
					if (item.isSeparator()) {
						if (currentSep != null && subGroup != null
								&& subGroup.size() > 0) {
							founded.add(currentSep);
							founded.addAll(subGroup);
						}

						currentSep = item;
						subGroup = new ArrayList<LinkedListItem>();
						continue;
					}

					// Matches anywhere in the name, so "land" finds "Finland".
					String name = item.getCountry().getName().toLowerCase();

					if (name.contains(template)) {
						subGroup.add(item);
					}
				}

				// Last group has no following separator
				if (currentSep != null && subGroup != null
						&& subGroup.size() > 0) {
					founded.add(currentSep);
					founded.addAll(subGroup);
				}

				result.values = founded;
				result.count = founded.size();
			} else {
				result.values = mListFull;
				result.count = mListFull.size();
			}
			// performFiltering runs on the Filter's worker thread, and publishResults then runs on
			// the UI thread.
			return result;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {

			// The cast holds because performFiltering always stores a List of LinkedListItem.
			List<LinkedListItem> filtered = (List<LinkedListItem>) filterResults.values;

			// A new adapter is built for each result instead of changing the existing one.
			mListAdapter = new CountryABCNamesAdapter(mContext, filtered,
					false, TableABCView.this);
			mListView.setAdapter(mListAdapter);

			// The no-result text is shown exactly when the filtered list is empty.
			mEmptyText.setVisibility(filtered.size() > 0 ? View.GONE
					: View.VISIBLE);
		}
	}
}
