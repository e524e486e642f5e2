/*
 * Shows a chart for one year at a time, driven by a time control and a loader that returns one
 * series collection per time value. onViewCreated reads the query from the arguments, sets the
 * time control's start, end and current year, wires chart taps to hint popups and starts the
 * loader. While a load runs, the progress view is shown and the host activity ignores touches.
 * onLoadFinished shows the collection whose key matches the time control's current value. Moving
 * the time control writes the year into the query and asks for the loaded data again, while
 * setQuery replaces the query and reloads it.
 */
package com.almeza.edstats.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.canvaschart.view.ChartView;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.map.SimpleTimeConfig;
import com.almeza.common.map.TimeControlView;
import com.almeza.common.map.TimeObject;
import com.almeza.edstats.Constants;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.ITouchHandler;
import com.almeza.edstats.loaders.RankChartLoader;
import com.almeza.edstats.utils.ChartUtils;
import com.almeza.edstats.utils.ShowMetadataUtils;

import java.util.List;
import java.util.Map;

public class RankChartFragment extends Fragment implements IQueryFragment, LoaderManager.LoaderCallbacks<Map<String, SeriesCollection>>,
		TimeControlView.TimeChangeInterface {

	/**
	 * Read from the arguments in onViewCreated and replaced by setQuery; onTimeChange changes its
	 * current year in place.
	 */
	private CustomQuery mQuery;
	private ChartView mChartView;
	private View mProgressBar;
	private View mNoData;
	private TimeControlView mTimeControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onPrepareOptionsMenu is called and can hide the menu items this chart
		// does not support.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chart_rank, container, false);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Both items must exist in the menu the host inflates, because the result of findItem is
		// used without a null check.
		menu.findItem(R.id.by_country_pivot).setVisible(false);
		menu.findItem(R.id.menu_share_html).setVisible(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The arguments must already hold a CustomQuery under this key, put there by the creator
		// or by setQuery, because getCurrentYear below reads it.
		mQuery = (CustomQuery) getArguments().getSerializable("extra_query");

		mTimeControl = (TimeControlView) view.findViewById(R.id.timeControlLayout);
		// This must run after mQuery is set, since the time range and the starting year come from
		// the query.
		mTimeControl.setTimeConfig(getCurrentYear());

		mChartView = (ChartView) view.findViewById(R.id.chart_component_main_view);
		BaseChartEngine engine = mChartView.getEngine();
		engine.setTypeface(WorldbankApplication.TYPEFACE);
		engine.setPointClickListener(new BaseChartEngine.PointClickListener() {

			@Override
			public void onPointSelect(List<ChartPoint> selectedPoints, float x, float y) {
				// Any popup that is already open is closed first, so only one hint is visible at a
				// time.
				hidePopup();
				// The hint is anchored at the tapped pixel and lists every point the engine
				// reports for that tap.
				ChartUtils.showHint(selectedPoints, getActivity(), mChartView, new Point((int) x, (int) y), true);
			}

			@Override
			public void onEmptyClick() {
				hidePopup();
			}
		});

		mProgressBar = view.findViewById(android.R.id.progress);
		mNoData = view.findViewById(android.R.id.empty);

		mTimeControl.setTimeListener(this);
		// initLoader reuses a loader the LoaderManager already keeps, for example after a
		// configuration change, instead of starting a new load.
		getLoaderManager().initLoader(Constants.ID_LOADER_CHARTFRAGMENT, null, this);
	}

	private void hidePopup() {
		ShowMetadataUtils.hideAllPopup();
	}

	/**
	 * A current year of 0 means none is chosen, so the end year is used instead. For example,
	 * start 2000, end 2015 and current 0 give the config (2000, 2015, 2015).
	 */
	private TimeControlView.TimeConfigInterface getCurrentYear() {
		int year = mQuery.getCurrentYear();
		if (year == 0) {
			year = mQuery.getEndYear();
		}
		return new SimpleTimeConfig(mQuery.getStartYear(), mQuery.getEndYear(), year);
	}

	@Override
	public void setQuery(CustomQuery query) {
		mQuery = query;
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle(1);
			setArguments(args);
		}
		hidePopup();
		args.putSerializable("extra_query", mQuery);
		if (isAdded()) {
			getLoaderManager().restartLoader(Constants.ID_LOADER_CHARTFRAGMENT, null, this);
		}
	}

	/**
	 * The host activity must implement ITouchHandler. Touches stay ignored until onLoadFinished
	 * turns them back on, and the chart and the time control stay hidden until then.
	 */
	@Override
	public Loader<Map<String, SeriesCollection>> onCreateLoader(int id, Bundle args) {
		((ITouchHandler) getActivity()).setIgnoreTouch(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mChartView.setVisibility(View.INVISIBLE);
		mTimeControl.setVisibility(View.INVISIBLE);
		mNoData.setVisibility(View.GONE);
		// The loader gets the query as it is at this moment, so setQuery must set mQuery before
		// restarting.
		return new RankChartLoader(getContext(), mQuery);
	}

	@Override
	public void onLoadFinished(Loader<Map<String, SeriesCollection>> loader, Map<String, SeriesCollection> data) {
		((ITouchHandler) getActivity()).setIgnoreTouch(false);
		mProgressBar.setVisibility(View.GONE);

		if (data != null) {
			// The map keys must use the same string format that saveToString produces, or no year
			// will ever match.
			String time = mTimeControl.getCurrent().saveToString();
			mTimeControl.setVisibility(View.VISIBLE);
			if (data.containsKey(time)) {
				mChartView.setVisibility(View.VISIBLE);
				mChartView.getEngine().setSeriesCollection(data.get(mTimeControl.getCurrent().saveToString()));
				mNoData.setVisibility(View.GONE);
			} else {
				mChartView.setVisibility(View.GONE);
				mNoData.setVisibility(View.VISIBLE);
			}
		} else {
			// If the whole load failed, the time control is hidden as well, since no year has
			// anything to show.
			mChartView.setVisibility(View.INVISIBLE);
			mNoData.setVisibility(View.VISIBLE);
			mTimeControl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Map<String, SeriesCollection>> loader) {

	}

	@Override
	public void onTimeChange(TimeObject newTime) {
		hidePopup();
		// Records the chosen year in the query so that getCurrentYear returns it when the view is
		// built again.
		mQuery.setCurrentYear(newTime.toYear());
		// the loaded data is keyed by time, so the existing loader only has to deliver it again
		getLoaderManager().initLoader(Constants.ID_LOADER_CHARTFRAGMENT, null, this);
	}

	@Override
	public void onStop() {
		// Stops the time control's playback when the fragment stops, so it does not keep moving
		// through years while the fragment is not visible.
		hidePopup();
		super.onStop();
		if (mTimeControl.isRunning()) {
			mTimeControl.stopTime();
		}
	}
}
