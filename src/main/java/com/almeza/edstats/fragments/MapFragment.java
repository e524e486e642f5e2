/*
 * Shows a CustomQuery's values on a map with a time control, loading a SimpleTimeConfig through
 * the loader with id Constants.ID_LOADER_MAPFRAGMENT. The query is read from the "extra_query"
 * argument. setQuery writes it back and restarts the loader. The MapComponent is created on the
 * first successful load for each view, and later loads only swap in a new time configuration.
 * Clicking a country opens a value popup, which onTimeChange keeps in step as the year changes and
 * hidePopup drops. The host activity must implement ITouchHandler.
 */
package com.almeza.edstats.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.allario.libs.popup.PopupInterface;
import com.allario.opengl.map.MapCfg;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.map.CountryAndTimeClickInterface;
import com.almeza.common.map.MapComponent;
import com.almeza.common.map.MapXMLObjects;
import com.almeza.common.map.SimpleTimeConfig;
import com.almeza.common.map.TimeControlView;
import com.almeza.common.map.TimeObject;
import com.almeza.common.window.SimpleContent;
import com.almeza.edstats.Constants;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.ITouchHandler;
import com.almeza.edstats.loaders.MapLoader;
import com.almeza.edstats.utils.Dialogs;
import com.almeza.edstats.utils.ShowMetadataUtils;

import java.util.Map;

public class MapFragment extends Fragment implements IQueryFragment, CountryAndTimeClickInterface, TimeControlView.TimeChangeInterface, LoaderManager.LoaderCallbacks<SimpleTimeConfig> {
	private CustomQuery mQuery;
	/**
	 * Country whose popup is open; onTimeChange uses it to look up the value for a new year.
	 */
	private String mPopupCountry;
	/**
	 * The open country popup, or null; hidePopup clears it.
	 */
	private PopupInterface popup;
	private MapComponent mMapComponent;
	private View mProgressBar;
	private View mNoData;
	private ViewGroup mMapLayout;

	public MapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_map_menu, menu);
		// The years choice is hidden for queries from the EXPLORE origin.
		if (mQuery.getOrigin() == WorldbankApplication.Origin.EXPLORE) {
			menu.findItem(R.id.menu_years).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
			case R.id.menu_location:
				Dialogs.selectLocation(getContext(), mQuery.getMapLocation(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A location change moves the existing map directly and clears its
						// selection without reloading data.
						mQuery.setMapLocation(which);
						// Before the first load there is no map yet; it opens at the stored location.
						if (mMapComponent != null) {
							mMapComponent.moveToLocationByPosition(which);
							mMapComponent.clearCountrySelection();
						}
						hidePopup();
						dialog.dismiss();
					}
				});
				isHandled = true;
				break;
			case R.id.menu_years:
				// A two-element holder (index 0 is the start year, 1 is the end year) that the
				// dialog writes into; the listener copies both into the query and reloads through
				// setQuery.
				final int[] yearsContainer = new int[2];
				yearsContainer[0] = mQuery.getVisibleStartYear();
				yearsContainer[1] = mQuery.getVisibleEndYear();
				Dialogs.selectPeriod(getContext(), yearsContainer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mQuery.setVisibleYears(yearsContainer[0], yearsContainer[1]);
						setQuery(mQuery);
					}
				});
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBar = view.findViewById(android.R.id.progress);
		mNoData = view.findViewById(android.R.id.empty);
		mMapLayout = (ViewGroup)view.findViewById(R.id.map_layout);
		// A new view gets its own component at its first load.
		mMapComponent = null;
		mQuery = (CustomQuery)getArguments().getSerializable("extra_query");
		// After recreation, initLoader delivers the existing loader's result to onLoadFinished,
		// which builds a new component because mMapComponent was just reset.
		getLoaderManager().initLoader(Constants.ID_LOADER_MAPFRAGMENT, null, this);
	}

	/**
	 * Stores the query in the arguments, creating them if there are none, so onViewCreated reads
	 * it back. The loader is restarted only while the fragment is added.
	 */
	public void setQuery(CustomQuery query) {
		mQuery = query;
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle(1);
			setArguments(args);
		}
		args.putSerializable("extra_query", mQuery);
		hidePopup();
		if (isAdded()) {
			getLoaderManager().restartLoader(Constants.ID_LOADER_MAPFRAGMENT, null, this);
		}
	}

	@Override
	public void onPause() {
		Activity act = getActivity();
		if (act != null) {
			// Closes any open options menu before the fragment pauses.
			act.closeOptionsMenu();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		hidePopup();
		super.onStop();
		// A component exists only after a successful load; a running time animation is stopped
		// when the fragment stops.
		if (mMapComponent != null) {
			TimeControlView timeControl = mMapComponent.getTimeControl();
			if (timeControl != null && timeControl.isRunning()) {
				timeControl.stopTime();
			}
		}
	}

	private void hidePopup() {
		// Dropping the reference keeps onTimeChange from updating a popup that has been hidden.
		popup = null;
		ShowMetadataUtils.hideAllPopup();
	}

	@Override
	public void onCountryClick(String country, int year, Point position) {
		hidePopup();
		// The value is null when the country has none for that year, and it is passed to
		// showMapValue as it is.
		Double value = MapXMLObjects.getInstance().getValueforCountryOrNull(country, TimeObject.getForYear(year));
		popup = ShowMetadataUtils.showMapValue(country, mQuery.getCurrentIndicator(), value, year, getActivity(), mMapLayout, position);
		mPopupCountry = country;
	}

	@Override
	public void onEmptyClick() {
		hidePopup();
	}

	@Override
	public Loader<SimpleTimeConfig> onCreateLoader(int id, Bundle args) {
		((ITouchHandler)getActivity()).setIgnoreTouch(true);
		// Touch stays blocked until onLoadFinished, and any existing map is hidden while the
		// progress view shows.
		hideMap();
		return new MapLoader(getContext(), mQuery);
	}

	private void hideMap() {
		mProgressBar.setVisibility(View.VISIBLE);
		mNoData.setVisibility(View.GONE);
		if (mMapComponent != null) {
			mMapComponent.hideMap();
		}
	}

	@Override
	public void onLoadFinished(Loader<SimpleTimeConfig> loader, SimpleTimeConfig data) {
		((ITouchHandler)getActivity()).setIgnoreTouch(false);
		showData(data);
	}

	private void showData(SimpleTimeConfig mapTimeConfig) {
		mProgressBar.setVisibility(View.GONE);
		if (mapTimeConfig == null) {
			mNoData.setVisibility(View.VISIBLE);
		}
		else {
			int mapYear = mQuery.getCurrentYear();
			// A current year of 0 means no year has been chosen, so the map starts at the config's
			// end year; with an end year of 2015 and a current year of 0, the map opens on 2015.
			int defaultTimeCurrent = mapYear == 0? mapTimeConfig.getEndYear() : mapYear;
			mapTimeConfig.setCurrent(defaultTimeCurrent);
			if (mMapComponent == null) {
				// The first load for a view creates the component, moves it to the stored location
				// and registers this fragment for country clicks and time changes; later loads
				// reuse the component.
				mMapComponent = new MapComponent(getActivity(), mMapLayout, new MapCfg(getContext()), mapTimeConfig);
				mMapComponent.moveToLocationByPosition(mQuery.getMapLocation());
				mMapComponent.setOnCountryClickLisneter(this);
				mMapComponent.setMapTimeChangeInterface(this);
			}
			else {
				mMapComponent.setNewTimeCfg(mapTimeConfig);
				mMapComponent.showMap();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<SimpleTimeConfig> loader) {

	}

	@Override
	public void onTimeChange(TimeObject newTime) {
		int newYear = newTime.toYear();
		// Only a real year change updates the query. An open popup then gets its value and year
		// entries rewritten for mPopupCountry at the new time.
		if (mQuery.getCurrentYear() != newYear) {
			mQuery.setCurrentYear(newYear);
			if (popup != null) {
				SimpleContent content = (SimpleContent)popup.getContent();
				Map<String, String> data = content.getData();
				Double value = MapXMLObjects.getInstance().getValueforCountryOrNull(mPopupCountry, newTime);
				String formatVal = ShowMetadataUtils.getValueAsString(value);
				data.put(getString(R.string.value), formatVal + "\n");
				data.put(getString(R.string.year), newTime.toUserFriendlyString());
				popup.updateContent();
			}
		}
	}
}
