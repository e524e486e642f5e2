/*
 * Shows a CustomQuery as a line or column chart, loading a SeriesCollection through the loader
 * with id Constants.ID_LOADER_CHARTFRAGMENT. The query is read from the "extra_query" argument in
 * onViewCreated. setQuery writes the query back to that argument and restarts the loader, so a
 * changed query reloads the chart. The loader callbacks switch between the progress, chart and
 * empty views, and they block touches on the host activity while loading, so the activity must
 * implement ITouchHandler. Picking countries edits the query and reloads the chart, while moving
 * the period slider only records the visible years in the query.
 */
package com.almeza.edstats.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;

import com.allario.chart.data.ViewType;
import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.canvaschart.view.ChartComponent;
import com.allario.libs.canvaschart.view.ChartType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.Constants;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.ITouchHandler;
import com.almeza.edstats.activity.MultiSelectCountryActivity;
import com.almeza.edstats.loaders.ChartLoader;
import com.almeza.edstats.utils.ChartUtils;
import com.almeza.edstats.utils.ShowMetadataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartFragment extends Fragment implements IQueryFragment, LoaderManager.LoaderCallbacks<SeriesCollection> {
	/**
	 * Request code that routes the country picker's result back to onActivityResult.
	 */
	private static final int REQUEST_SELECT_COUNTRIES = 345;

	private LinearLayout legendLayout;
	private CustomQuery mQuery;
	private ChartComponent mChartComponent;
	private ViewType mViewType;
	private View mProgressBar;
	private View mNoData;

	public ChartFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_chart_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The country choice is offered only when the query did not come from the EXPLORE origin.
		menu.findItem(R.id.menu_chart_countries).setVisible(mQuery.getOrigin() != WorldbankApplication.Origin.EXPLORE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
			case R.id.menu_chart_countries:
				// Opens the picker with the query's current countries preselected; its result
				// comes back under REQUEST_SELECT_COUNTRIES.
				MultiSelectCountryActivity.show(this, REQUEST_SELECT_COUNTRIES, mQuery.getCountries(), true);
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case REQUEST_SELECT_COUNTRIES:
					List<String> countries = data.getStringArrayListExtra("selected_codes");
					// An empty selection falls back to a one-element list holding the query's
					// current country, so the query never ends up with an empty country list.
					mQuery.setCountries(countries.isEmpty()? Arrays.asList(mQuery.getCurrentCountry()):countries);
					// setQuery stores the changed query and restarts the loader, which redraws the
					// chart.
					setQuery(mQuery);
					return;
			}
		}
		// Cancelled results, results without data and other request codes go to the default
		// handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chart, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The query must already be in the arguments here; setQuery is what puts it there.
		mQuery = (CustomQuery)getArguments().getSerializable("extra_query");
		mChartComponent = (ChartComponent)view.findViewById(R.id.chart_view);
		mChartComponent.setTypeface(WorldbankApplication.TYPEFACE);
		mChartComponent.setPeriodListener(new ChartComponent.PeriodChangeListener() {
			@Override
			public void onPeriodChange(String startPeriod, String endPeriod) {
				hidePopup();
				// The label "MRV" maps to Config.MRV_YEAR and any other label is parsed as a year,
				// so "2005" becomes 2005. Only the query is updated; no reload follows.
				mQuery.setVisibleYears(
						startPeriod.equals("MRV") ? Config.MRV_YEAR : Integer.parseInt(startPeriod),
						endPeriod.equals("MRV") ? Config.MRV_YEAR : Integer.parseInt(endPeriod));
			}
		});
		// The chart type and point listener are set before state is restored or a time list is
		// given.
		setChartTypeByQuery(mQuery);
		// On recreation the component restores what onSaveInstanceState saved; otherwise the
		// slider is filled from the query's visible years.
		if (savedInstanceState != null) {
			mChartComponent.onRestoreInstanceState(savedInstanceState);
		}
		else {
			mChartComponent.setTimeList(getVisibleTimeList());
		}
		legendLayout = (LinearLayout)view.findViewById(R.id.chart_legend_layout);
		mProgressBar = view.findViewById(android.R.id.progress);
		mNoData = view.findViewById(android.R.id.empty);
		// If a loader with this id already exists, initLoader reuses it, so after recreation its
		// last result is delivered instead of starting a new load.
		getLoaderManager().initLoader(Constants.ID_LOADER_CHARTFRAGMENT, null, this);
	}

	/**
	 * Builds one label per year from the visible start year to the end year inclusive, writing
	 * "MRV" for Config.MRV_YEAR; for example 2010 to 2012 gives "2010", "2011", "2012". It is the
	 * inverse of the parsing in the period listener.
	 */
	private ArrayList<String> getVisibleTimeList() {
		ArrayList<String> res = new ArrayList<>();
		for (int i = mQuery.getVisibleStartYear(); i <= mQuery.getVisibleEndYear(); i++) {
			res.add(String.valueOf(i == Config.MRV_YEAR? "MRV":i));
		}
		return res;
	}

	/**
	 * Stores the query in the arguments, creating them if there are none, so onViewCreated reads
	 * it back after recreation. The loader is restarted only while the fragment is added. The
	 * chart type is not changed here.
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
			getLoaderManager().restartLoader(Constants.ID_LOADER_CHARTFRAGMENT, null, this);
		}
	}

	/**
	 * True only when a chart type has already been set and the new query's view type differs from
	 * it, which setQuery alone does not handle.
	 */
	public boolean isQueryTypeChanged(CustomQuery query) {
		return mViewType != null && mViewType != query.getViewType();
	}

    private void hidePopup() {
        ShowMetadataUtils.hideAllPopup();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the component's state into the same bundle that onViewCreated passes to
		// onRestoreInstanceState.
		mChartComponent.onSaveInstanceState(outState);
	}

	private void setChartTypeByQuery(CustomQuery query) {
        hidePopup();
		mViewType = query.getViewType();
		// CHARTLINES gives a line chart with a line slider; every other view type gives columns
		// with a column slider.
		boolean isLine = mViewType == ViewType.CHARTLINES;
		mChartComponent.setType(isLine? ChartType.line : ChartType.column, isLine? ChartType.line_slider : ChartType.column_slider);
		BaseChartEngine engine = mChartComponent.getChart().getEngine();
		engine.setPointClickListener(new BaseChartEngine.PointClickListener() {
			@Override
			public void onPointSelect(List<ChartPoint> points, float x, float y) {
                hidePopup();
				// The touch coordinates are truncated to whole pixels to position the hint.
				ChartUtils.showHint(points, getActivity(), mChartComponent, new Point((int)x, (int)y), false);
			}

			@Override
			public void onEmptyClick() {
                hidePopup();
			}
		});
	}

	@Override
	public Loader<SeriesCollection> onCreateLoader(int id, Bundle args) {
		((ITouchHandler)getActivity()).setIgnoreTouch(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mChartComponent.setVisibility(View.INVISIBLE);
		mNoData.setVisibility(View.GONE);
		return new ChartLoader(getContext(), mQuery);
	}

	@Override
	public void onLoadFinished(Loader<SeriesCollection> loader, SeriesCollection data) {
		((ITouchHandler)getActivity()).setIgnoreTouch(false);
		mProgressBar.setVisibility(View.GONE);
		// A null result means there is no data, so the empty view is shown; otherwise the legend
		// is rebuilt into legendLayout from the new series.
		if (data != null) {
			mChartComponent.setSeries(data);
			mChartComponent.createLegend(legendLayout, R.layout.chart_legend_item);
			mChartComponent.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		}
		else {
			mChartComponent.setVisibility(View.INVISIBLE);
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<SeriesCollection> loader) {

	}

	@Override
	public void onStop() {
		// Popups are hidden before the fragment stops.
		hidePopup();
		super.onStop();
	}
}
