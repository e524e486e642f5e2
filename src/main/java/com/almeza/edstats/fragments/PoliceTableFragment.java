/*
 * Extends TableFragment with a time control that chooses which year the policy cells show.
 * onLoadFinished reads the year range and a position cursor from the cell at (1, 1), builds a
 * SimpleTimeConfig and shows the time control. onTimeChange then writes the new year into that
 * cursor and redraws the table instead of reloading it. Clicking a policy cell opens a popup whose
 * title follows the year, and other clicks go to TableFragment.
 */
package com.almeza.edstats.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allario.libs.popup.PopupInterface;
import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.SimpleTableDecorator;
import com.allario.libs.tableview.TableRecyclerView;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.map.SimpleTimeConfig;
import com.almeza.common.map.TimeControlView;
import com.almeza.common.map.TimeObject;
import com.almeza.common.window.SimpleContent;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.TableAdapter;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;
import com.almeza.edstats.utils.ShowMetadataUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PoliceTableFragment extends TableFragment implements TimeControlView.TimeChangeInterface {
	/**
	 * Taken from the loaded data in onLoadFinished; onTimeChange writes each new year into it
	 * before redrawing.
	 */
	private AtomicInteger mYearPosCursor;
	private CustomQuery mQuery;
	private PopupInterface popup;
	private TimeControlView mTimeControlView;

	public PoliceTableFragment() {
		super();
		// Arguments exist from construction, so onViewCreated can read the query from them.
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_police_table, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// should be performed before parent onViewCreated()
		mQuery = (CustomQuery)getArguments().getSerializable("extra_query");
		mTimeControlView = (TimeControlView)view.findViewById(R.id.timeControlLayout);
		mTimeControlView.setTimeListener(this);
		super.onViewCreated(view, savedInstanceState);
		// Any scroll of the table hides the popup.
		mTableView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                hidePopup();
			}
		});
	}

	@Override
	public void onCellClick(int x, int y, View view, Object obj) {
        hidePopup();
		TableCell tc = (TableCell)obj;
		// 13 is the policy cell view type
		if (tc.viewType == TableAdapter.TYPE_COLOR_POLICY) {
			TableCellPolicy tpData = (TableCellPolicy)tc;
			// Cell (x, 0) holds the country and cell (0, y) holds the indicator, both as
			// linkedObject; the popup takes the time control's current year as its time.
			Country country = (Country)mTableData.getData(x, 0).linkedObject;
			Indicator indicator = (Indicator)mTableData.getData(0, y).linkedObject;
			String time = mTimeControlView.getCurrent().toUserFriendlyString();
			popup = ShowMetadataUtils.showPolicyCell(getActivity(), view, country, indicator, time, tpData);
		}
		else {
			// Cells that are not policy cells get TableFragment's handling.
			super.onCellClick(x, y, view, obj);
		}
	}

	private void hidePopup() {
		popup = null;
		ShowMetadataUtils.hideAllPopup();
	}

	/**
	 * Keeps its own reference to the query before the parent handles it; mScrollTableToX is reset
	 * after the parent call.
	 */
	public void setQuery(CustomQuery query) {
		mQuery = query;
		super.setQuery(query);
		mScrollTableToX = -1;
	}

	@Override
	public void onTimeChange(TimeObject newTime) {
		// A null time is ignored, and the same year causes no work.
		if (newTime != null) {
			int newYear = newTime.toYear();
			if (mQuery.getCurrentYear() != newYear) {
				mQuery.setCurrentYear(newYear);
				// The table is redrawn without reloading, and an open policy popup gets the new
				// year as its title.
				mYearPosCursor.set(newYear);
				mTableView.notifyDataSetChanged();
				if (popup != null) {
					SimpleContent content = (SimpleContent)popup.getContent();
					content.setTitle(newTime.toUserFriendlyString());
					popup.updateContent();
				}
			}
		}
	}

	@Override
	protected TableRecyclerView.TableDecorator getTableDecorator() {
		return new SimpleTableDecorator.Builder()
				.horizontalDivider(Color.LTGRAY, 1)
				.verticalDivider(Color.LTGRAY, 1)
				.defaultFirstColumnShadow(getContext())
				.create();
	}

	@Override
	public void onLoadFinished(Loader<TableData<TableCell>> loader, TableData<TableCell> data) {
		if (data != null) {
			// The policy cell at (1, 1) supplies the minimum and maximum years and the cursor. The
			// current year chosen by SimpleTimeConfig is written back to both the query and the
			// cursor so all three agree. Null data skips the time control, and the parent always
			// gets the result.
			TableCellPolicy cell = (TableCellPolicy)data.getData(1, 1);
			mYearPosCursor = cell.getValuePositionCursor();
			SimpleTimeConfig timeCfg = new SimpleTimeConfig(cell.getMinPos(), cell.getMaxPos(), mQuery.getCurrentYear());
			mQuery.setCurrentYear(timeCfg.getCurrentYear());
			mYearPosCursor.set(timeCfg.getCurrentYear());
			mTimeControlView.setTimeConfig(timeCfg);
			mTimeControlView.setVisibility(View.VISIBLE);
		}
		super.onLoadFinished(loader, data);
	}

	@Override
	public void onStop() {
		// The popup is hidden, then any running time playback is stopped.
		hidePopup();
		super.onStop();
		if (mTimeControlView != null && mTimeControlView.isRunning()) {
			mTimeControlView.stopTime();
		}
	}
}
