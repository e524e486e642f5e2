/*
 * Lets the user pick a set of countries from an alphabetical list with search, optionally limited
 * to 20, and hands the picked codes back to the caller. The caller's selected-code list travels in
 * the launching intent, which onCreate also sets as the OK result, and each tap rewrites that list
 * in country-name order from a sorted set. The full list is built once in onCreate, either from
 * every country plus region, income and other aggregates or from a code set the caller supplies.
 * Typing in the search box filters that full list on a background thread and replaces the adapter
 * with the result while keeping the selection.
 */
package com.almeza.edstats.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.beans.Country;
import com.almeza.common.list.CountryABCNamesAdapter;
import com.almeza.common.list.LinkedListItem;
import com.almeza.common.list.ListUtils;
import com.almeza.common.list.OverlayHeadersListView2;
import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class MultiSelectCountryActivity extends FontSetActivity implements CountryClickProcessor {
    
    private View mEmptyText;
    private CountryABCNamesAdapter mListAdapter;
    
    private OverlayHeadersListView2 mListView;
    
    /**
     * Extra keys; EXTRA_SELECTED_CODES is public because callers read the result under it.
     */
    private static final String EXTRA_IS_MAX20 = "isMax20";
    public static final String EXTRA_SELECTED_CODES = "selected_codes";
    private static final String EXTRA_ALL_CODES = "all_codes";
    
    /**
     * Complete list of separator and country rows, built once and never changed by filtering, so
     * clearing the search restores it.
     */
    private ArrayList<LinkedListItem> mListFull;
    private Filter filter;
    
    /**
     * Holds the selection between taps; onCountryClick toggles codes here and copies the result
     * into the intent's list.
     */
    private TreeSet<String> mSelectdCodesSortedSet;
    
    /**
     * Upper limit on selected countries in the max-20 mode, applied through the adapter.
     */
    public static final int MAX_COUNTRIES_SIZE_FOR_CHART = 20;
    
    /**
     * Opens the full country list from a fragment, which receives the result. No all-codes extra
     * is sent, so onCreate lists every country and aggregate.
     */
    public static void show(Fragment fragment, int requestCode, List<String> selectedCodes, boolean isMax20)
    {
        Intent intent = new Intent(fragment.getContext(), MultiSelectCountryActivity.class);
        // An ArrayList is passed as is and any other List is copied into one, so the key always
        // holds an ArrayList for getStringArrayListExtra to read back.
        if (selectedCodes instanceof ArrayList)
        {
            intent.putExtra(EXTRA_SELECTED_CODES, (ArrayList<String>)selectedCodes);
        }
        else
        {
            intent.putExtra(EXTRA_SELECTED_CODES, new ArrayList<String>(selectedCodes));
        }
        
        intent.putExtra(EXTRA_IS_MAX20, isMax20);
        
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Activity variant that also limits the list to allCodes; both lists must be non-null, since
     * each is either cast or copied.
     */
    public static void show(Activity act, int requestCode, List<String> allCodes, List<String> selectedCodes, boolean isMax20)
    {
        Intent intent = new Intent(act, MultiSelectCountryActivity.class);
        if (selectedCodes instanceof ArrayList)
        {
            intent.putExtra(EXTRA_SELECTED_CODES, (ArrayList<String>)selectedCodes);
        }
        else
        {
            intent.putExtra(EXTRA_SELECTED_CODES, new ArrayList<String>(selectedCodes));
        }
        
        if (allCodes instanceof ArrayList)
        {
            intent.putExtra(EXTRA_ALL_CODES, (ArrayList<String>)allCodes);
        }
        else
        {
            intent.putExtra(EXTRA_ALL_CODES, new ArrayList<String>(allCodes));
        }
        
        intent.putExtra(EXTRA_IS_MAX20, isMax20);
        
        act.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.multiselectact);
        
        // The launching intent is the result from the start, so leaving this screen returns
        // RESULT_OK with the selected-codes extra as onCountryClick left it.
        setResult(RESULT_OK, getIntent());
        
        mListFull = new ArrayList<LinkedListItem>();
        
        ArrayList<String> allCodes = getIntent().getStringArrayListExtra(EXTRA_ALL_CODES);
        
        // Without a supplied code set the list covers every country, grouped under a country
        // header for Chinese and by first letter otherwise, followed by region, income and other
        // aggregates.
        if (allCodes == null)
        {
            if (Locale.getDefault().getLanguage().equals("zh"))
            {
                ListUtils.addCountriesWithCountryHeader(mListFull);
            }
            else
            {
                ListUtils.addAllCountriesWithLetterSeparator(mListFull);
            }
            ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.REGION, null);
            ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.INCOME, null);
            ListUtils.addRegionalAggregates(mListFull, Country.CountryTypes.OTHER, null);
        }
        else
        {
            // With a supplied set only those codes are listed, grouped by first letter, and no
            // aggregates are added.
            ListUtils.addCountriesWithLetterSeparator(mListFull, allCodes);
        }
        
        // Marks the initially selected rows before the adapter is built.
        ListUtils.applySelection(mListFull,
                                 getSelectedCodesList());
        
        mListAdapter = new CountryABCNamesAdapter(this, mListFull, true, this);
        mListAdapter.setEmptySelectionAvailable(true);
        
        // Defaults to false, so callers that omit the extra get no limit.
        boolean isMax20 = getIntent().getBooleanExtra(EXTRA_IS_MAX20, false);
        
        mEmptyText = findViewById(android.R.id.empty);
        
        mListView = (OverlayHeadersListView2)findViewById(android.R.id.list);
        // Inflated without attaching; the list view pins this header over the rows, and the
        // adapter also listens to scrolling.
        TextView header = (TextView)LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_header, mListView, false);
        header.setTypeface(App.TYPEFACE);
        mListView.setAdapter(mListAdapter);
        mListView.setPinnedHeaderView(header);
        mListView.setOnScrollListener(mListAdapter);
        mListView.setFastScrollEnabled(true);
        mListView.setEnabledIndexBar(true);
        if (isMax20)
        {
            ((TextView)findViewById(R.id.titleName)).setText(R.string.select_up_to_20);
            mListAdapter.setMaxSelectionSize(MAX_COUNTRIES_SIZE_FOR_CHART);
        }
        
        initSearch();
        initDoneButton();
        
        // keeps the selected codes ordered by country name
        mSelectdCodesSortedSet = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Country.get(lhs).getName().compareTo(Country.get(rhs).getName());
            }
        });
        // Seeded from the caller's codes, so the first tap toggles relative to the initial
        // selection.
        mSelectdCodesSortedSet.addAll(getSelectedCodesList());
    }
    
    private void initDoneButton()
    {
        // The done button is optional in the layout; when present it goes through onBackPressed,
        // the same path as the back key.
        View done = findViewById(R.id.done);
        if(done != null)
        {
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        }
    }
    
    private void initSearch()
    {
        EditText searchTxt = (EditText)findViewById(R.id.editTextSearch);
        searchTxt.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // The index bar shows only for the unfiltered list, that is, when the search text
                // is empty.
                mListView.setEnabledIndexBar(s.length() == 0);
                getFilter().filter(s);
            }
        });
    }
    
    /**
     * Created once on first use and reused for every later keystroke.
     */
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new ABCFilter();
        }
        return filter;
    }
    
    /**
     * Matches countries by a case-insensitive substring of the name and keeps each separator only
     * when at least one row under it matched.
     */
    private class ABCFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            String template = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // Empty text yields the full list object itself, not a copy.
            if (constraint != null && constraint.toString().length() > 0)
            {
                List<LinkedListItem> founded = new ArrayList<LinkedListItem>();
                LinkedListItem currentSep = null;
                List<LinkedListItem> subGroup = null;
                for (LinkedListItem item : mListFull)
                {
                    // Reaching a separator closes the previous group: that group is emitted only
                    // if it has matches, then a fresh group starts.
                    if (item.isSeparator())
                    {
                        if (currentSep != null && subGroup != null && subGroup.size() > 0)
                        {
                            founded.add(currentSep);
                            founded.addAll(subGroup);
                        }
                        currentSep = item;
                        subGroup = new ArrayList<LinkedListItem>();
                    }
                    else
                    {
                        // Both the name and the search text are lowercased with the default
                        // locale.
                        String name = item.getCountry().getName().toLowerCase();
                        if (name.contains(template))
                        {
                            subGroup.add(item);
                        }
                    }
                }
                // The last group has no following separator, so it is flushed here. Example: rows
                // A, Albania, Algeria, B, Belgium with text "ia" give A, Albania, Algeria; B is
                // dropped because Belgium does not contain "ia".
                if (currentSep != null && subGroup != null && subGroup.size() > 0)
                {
                    founded.add(currentSep);
                    founded.addAll(subGroup);
                }
                filterResults.values = founded;
                filterResults.count = founded.size();
            }
            else
            {
                filterResults.values = mListFull;
                filterResults.count = mListFull.size();
            }
            return filterResults;
        }
        
        @Override
        protected void publishResults(final CharSequence charSequence, final FilterResults filterResults)
        {
            List<LinkedListItem> filtered = (List<LinkedListItem>)filterResults.values;
            // The items get the current selection, which ticks made in an earlier result changed.
            ListUtils.applySelection(filtered, getSelectedCodesList());
            // The adapter is replaced on every result, so adapter settings such as empty selection
            // and the limit of 20 must be applied again here.
            mListAdapter = new CountryABCNamesAdapter(MultiSelectCountryActivity.this, filtered, true, MultiSelectCountryActivity.this);
            mListAdapter.setEmptySelectionAvailable(true);
            if (getIntent().getBooleanExtra(EXTRA_IS_MAX20, false))
                mListAdapter.setMaxSelectionSize(MAX_COUNTRIES_SIZE_FOR_CHART);
            mListView.setAdapter(mListAdapter);
            // The empty-text view appears only when no row at all remains, separators included.
            if (filtered.size() > 0)
            {
                mEmptyText.setVisibility(View.GONE);
            }
            else
            {
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Toggles the tapped code: add fails when the code is already present, and then it is removed.
     * The intent's list is rewritten from the sorted set; with FR selected, a tap on DE gives [FR,
     * DE] if FR's country name sorts first, and another tap on FR leaves [DE].
     */
    @Override
    public void onCountryClick(String region, Country country, ArrayList<String> countriesInGroup) {
        String code = country.getCode2iso();
        if (!mSelectdCodesSortedSet.add(code))
        {
            mSelectdCodesSortedSet.remove(code);
        }
        // get new list
        getSelectedCodesList().clear();
        getSelectedCodesList().addAll(mSelectdCodesSortedSet);
    }
    
    /**
     * Reads the list from the intent extras on each call; the clear and addAll above both act on
     * the list this returns.
     */
    private ArrayList<String> getSelectedCodesList() {
        return getIntent().getStringArrayListExtra(EXTRA_SELECTED_CODES);
    }
    
}
