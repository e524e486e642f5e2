/*
 * Builds a country picker with four tabs: an alphabetical list, regions, income groups and a map.
 * Each tab's content comes from a TabHostViewManager entry keyed by the tab's label string and is
 * placed in its own container. The TabHost then registers tabs with those same strings as tab ids,
 * so the change listener can look up the content directly by id. onViewCreated needs this order:
 * create the manager, add the contents and tabs, restore the selected tab and expanded item, hook
 * up the search field, then show the current view. The search text filters whichever tab view is
 * current, and switching tabs clears the search, shows or hides the search panel and turns the map
 * on or off.
 */
package com.almeza.edstats.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.MapView;
import com.almeza.common.TabHostViewBuilder;
import com.almeza.common.TabHostViewManager;
import com.almeza.common.util.SelectCountyInfo;
import com.almeza.edstats.R;

public class SelectCountryTabsFragment extends Fragment {
	/**
	 * Keys in the saved state for the expanded item of the current tab view and for the key of the
	 * current tab.
	 */
	private static final String KEY_COUNTRY_NAME = "COUNTRY_NAME";
	private static final String KEY_TABID = "TABID";

	private TabHost mTabHost;
	private TabHostViewManager tabHostViewFactory;

	/**
	 * An empty arguments bundle is set at construction, so code that later reads the arguments
	 * never gets null.
	 */
	public SelectCountryTabsFragment() {
		setArguments(new Bundle(1));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_country_tabs, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host activity must implement CountryClickProcessor, which receives the clicks made
		// inside every tab view.
		CountryClickProcessor countryClickProcessor = (CountryClickProcessor) getActivity();
		createTabHostView();
		// getStringExtra returns null when the intent has no "current_code" extra.
		String currentCode = getActivity().getIntent().getStringExtra("current_code");
		SelectCountyInfo sci = new SelectCountyInfo(countryClickProcessor, currentCode);
		initTabs(sci);
		// This has to come after initTabs, because it selects and expands views by keys that must
		// already be registered.
		restoreSavedState(savedInstanceState);

		initSearchPanel();

		// This runs last, so the view that is shown matches the restored key.
		setCurrentTabHostView();
	}

	protected void createTabHostView() {
		tabHostViewFactory = new TabHostViewManager(getContext());
	}

	protected void setCurrentTabHostView() {
		tabHostViewFactory.showCurrentTabHostView(mTabHost);
	}

	/**
	 * The four contents are registered and attached before the tabs that point at their containers
	 * are created. Any exception from initTabHost is printed and not rethrown.
	 */
	protected void initTabs(SelectCountyInfo sci) {
		setAlpListContent(sci);
		setMapContent(sci);
		setRegionListContent(sci);
		setIncomeListContent(sci);
		
		try {
			initTabHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void restoreSavedState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// On a first start with no saved state, the alphabetical list is the current view.
			tabHostViewFactory.setCurrentTabHostView(getString(R.string.tab_alph_list));
		} else {
			String typeKey = savedInstanceState.getString(KEY_TABID);
			tabHostViewFactory.setCurrentTabHostView(typeKey);

			String selectCountry = savedInstanceState.getString(KEY_COUNTRY_NAME);
			if (selectCountry != null) {
				// Re-expands the item that was open when the state was saved. A null value means
				// nothing was expanded.
				tabHostViewFactory.getCurrentTabHostView().setExpandedItem(selectCountry);
			}
		}
	}

	protected void initSearchPanel() {
		EditText searchTxt = (EditText) getView().findViewById(R.id.editTextSearch);
		searchTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter is applied to the view that is current at the time of each edit, so
				// it follows tab switches.
				tabHostViewFactory.getCurrentTabHostView().setFilter(s);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved key is the same label string that serves as the tab id, so restoreSavedState
		// can pass it straight back to the manager.
		outState.putString(KEY_TABID, tabHostViewFactory.getCurrentTabHostView().getKey());
		outState.putString(KEY_COUNTRY_NAME, tabHostViewFactory.getCurrentTabHostView().getExpandedItem());
	}

	/**
	 * Each setXContent method registers a view under its label key and adds it to a fixed
	 * container: the alphabetical list goes in tab1, region in tab2, income in tab3 and the map in
	 * tab4. The call order in initTabs does not matter, because the containers decide where each
	 * view goes.
	 */
	public void setAlpListContent(SelectCountyInfo sci) {
		String key = getString(R.string.tab_alph_list);
		tabHostViewFactory.addTabHostView(key, sci);

		ViewGroup linearLayout = (ViewGroup) getView().findViewById(R.id.tab1);

		View view = tabHostViewFactory.getTabHostView(key).getTabHostView();
		linearLayout.addView(view);
	}

	public void setMapContent(SelectCountyInfo sci) {
		String key = getString(R.string.tab_map);
		tabHostViewFactory.addTabHostView(key, sci);

		ViewGroup linearLayout = (ViewGroup) getView().findViewById(R.id.tab4);
		View view = tabHostViewFactory.getTabHostView(key).getTabHostView();
		linearLayout.addView(view);
	}

	public void setRegionListContent(SelectCountyInfo sci) {
		String key = getString(R.string.tab_region);
		tabHostViewFactory.addTabHostView(key, sci);

		ViewGroup linearLayout = (ViewGroup) getView().findViewById(R.id.tab2);
		View view = tabHostViewFactory.getTabHostView(key).getTabHostView();
		linearLayout.addView(view);
	}

	public void setIncomeListContent(SelectCountyInfo sci) {
		String key = getString(R.string.tab_income_group);
		tabHostViewFactory.addTabHostView(key, sci);

		ViewGroup linearLayout = (ViewGroup) getView().findViewById(R.id.tab3);
		View view = tabHostViewFactory.getTabHostView(key).getTabHostView();
		linearLayout.addView(view);
	}

	/**
	 * Setting the text to empty fires afterTextChanged, so this also clears the filter on the view
	 * that is now current.
	 */
	public void clearSearchEdit(){
		((EditText) getView().findViewById(R.id.editTextSearch)).setText("");;
	}
	
	public void initTabHost() {

		mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);

		// setup must be called before addTab when a TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();

		View tabview = createTabView(mTabHost.getContext(), getString(R.string.tab_alph_list));
		// The tag and the label are the same string as the manager key, which is what lets
		// onTabChanged pass tabId straight to setCurrentTabHostView.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(R.string.tab_alph_list)).setIndicator(tabview)
				.setContent(R.id.tab1);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(), getString(R.string.tab_region));
		tabSpec = mTabHost.newTabSpec(getString(R.string.tab_region)).setIndicator(tabview).setContent(R.id.tab2);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(), getString(R.string.tab_income_group));
		tabSpec = mTabHost.newTabSpec(getString(R.string.tab_income_group)).setIndicator(tabview).setContent(R.id.tab3);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(), getString(R.string.tab_map));
		tabSpec = mTabHost.newTabSpec(getString(R.string.tab_map)).setIndicator(tabview).setContent(R.id.tab4);
		mTabHost.addTab(tabSpec);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The current view is switched before the search field is cleared at the end, so
				// the resulting filter reset reaches the newly selected view.
				tabHostViewFactory.setCurrentTabHostView(tabId);

				View panel = getView().findViewById(R.id.search_panel);
				TabHostViewBuilder currentTabHostView = tabHostViewFactory.getCurrentTabHostView();
				// The search panel is shown only when the view's isSearhPanel returns true.
				panel.setVisibility(currentTabHostView.isSearhPanel() ? View.VISIBLE : View.GONE);

				// The map view is activated when its tab is selected. Any other tab deactivates
				// the map that the manager holds, and getMapView can return null, which is why it
				// is checked.
				if (currentTabHostView instanceof MapView) {
					MapView mapView = (MapView) currentTabHostView;
					mapView.activated();
				} else {
					MapView mapView = tabHostViewFactory.getMapView();
					if (mapView != null) {
						mapView.deactivated();
					}
				}
				clearSearchEdit();
			}
		});
	}

	private View createTabView(final Context context, final String text) {
		// Because the view is inflated without a parent, its root layout params are dropped, so a
		// wrap-content width and a match-parent height are set here explicitly.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
}
