/*
 * Shows the query results as a scrollable table loaded by TableLoader, and dispatches cell clicks
 * by the cell's view type. Clicks open metadata popups, sort the rows, switch between country,
 * income and region grouping, or pass a row code to the activity for a chart. Sorting by a value
 * column reorders the loaded data in memory, while changing the grouping rewrites the query's
 * country set and reloads. mScrollTableToX carries a horizontal scroll target across reloads and
 * recreation, and onLoadFinished applies it once and then clears it.
 */
package com.almeza.edstats.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allario.libs.spanheadtable.TableAdapterInterface;
import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.SimpleTableDecorator;
import com.allario.libs.tableview.TableRecyclerView;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.Constants;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.ITouchHandler;
import com.almeza.edstats.adapters.TableAdapter;
import com.almeza.edstats.loaders.TableLoader;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.utils.ShowMetadataUtils;
import com.almeza.edstats.utils.TableComparator;
import com.almeza.edstats.utils.TableUtils;

public class TableFragment extends Fragment implements IQueryFragment, TableRecyclerView.OnCellClickListener,
		LoaderManager.LoaderCallbacks<TableData<TableCell>> {

	/**
	 * Marks that no scroll should be applied after the next load.
	 */
	protected static final int NONE = -1;
	protected TableRecyclerView mTableView;
	private CustomQuery mQuery;
	private View mProgressBar;
	private View mNoData;
	/**
	 * The last data that was delivered. Click handlers use it to turn column and row indices into
	 * codes, and it is null when the load returned nothing.
	 */
	protected TableData<TableCell> mTableData;
	/**
	 * NONE means no scroll, Integer.MAX_VALUE means scroll to the sort column, and any other value
	 * is a horizontal pixel offset to restore.
	 */
	protected int mScrollTableToX = NONE;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_table, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTableView = (TableRecyclerView) view.findViewById(R.id.table_view);
		mTableView.setOnCellClickListener(this);
		// Subclasses can override getTableDecorator. The default draws a light gray shadow, 1
		// wide, beside the first column.
		mTableView.setTableDecorator(getTableDecorator());

		mProgressBar = view.findViewById(android.R.id.progress);
		mNoData = view.findViewById(android.R.id.empty);

		mQuery = (CustomQuery) getArguments().getSerializable("extra_query");

		if (savedInstanceState != null) {
			// The saved offset is applied when the loader next delivers data.
			mScrollTableToX = savedInstanceState.getInt("mScrollTableToX");
		}

		getLoaderManager().initLoader(Constants.ID_LOADER_TABLEFRAGMENT, null, this);
	}

	protected TableRecyclerView.TableDecorator getTableDecorator() {
		return new SimpleTableDecorator.Builder().firstColumnShadow(new ColorDrawable(Color.LTGRAY), 1).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mScrollTableToX", mScrollTableToX);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setQuery(CustomQuery query) {
		ShowMetadataUtils.hideAllPopup();
		// Integer.MAX_VALUE means: scroll to the sort column once the new data is loaded
		mScrollTableToX = Integer.MAX_VALUE;
		mQuery = query;
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle(1);
			setArguments(args);
		}
		args.putSerializable("extra_query", mQuery);
		if (isAdded()) {
			getLoaderManager().restartLoader(Constants.ID_LOADER_TABLEFRAGMENT, null, this);
		}
	}

	/**
	 * The host activity must implement ITouchHandler, and touches are ignored until
	 * onLoadFinished. The adapter is cleared so that onLoadFinished installs a new one and applies
	 * any pending scroll.
	 */
	@Override
	public Loader<TableData<TableCell>> onCreateLoader(int id, Bundle args) {
		((ITouchHandler) getActivity()).setIgnoreTouch(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mTableView.setVisibility(View.INVISIBLE);
		mTableView.setTableAdapter(null);
		mNoData.setVisibility(View.GONE);
		return new TableLoader(getContext(), mQuery);
	}

	/**
	 * When the same data object is delivered again while its adapter is still installed, the
	 * adapter is kept and no scroll is applied. Only new data resets the adapter and consumes
	 * mScrollTableToX.
	 */
	@Override
	public void onLoadFinished(Loader<TableData<TableCell>> loader, TableData<TableCell> data) {
		((ITouchHandler) getActivity()).setIgnoreTouch(false);
		mProgressBar.setVisibility(View.GONE);
		mTableData = data;
		if (data != null) {
			TableAdapterInterface<?> oldAdapter = mTableView.getTableAdapter();
			if (oldAdapter == null || oldAdapter.getTableData() != data) {
				mTableView.setTableAdapter(new TableAdapter(getContext(), data));
				if (mScrollTableToX != NONE) {
					int sortColumnIndex = data.getColumnIndex(mQuery.getSortColumnCode());
					// The table scrolls to the sort column only when that column's index is above
					// 0. For example, MAX_VALUE with a sort column at index 3 calls
					// scrollToColumn(3); otherwise the stored value goes to scrollToX as a pixel
					// offset.
					if (mScrollTableToX == Integer.MAX_VALUE && sortColumnIndex > 0) {
						mTableView.scrollToColumn(sortColumnIndex);
					} else {
						mTableView.scrollToX(mScrollTableToX);
					}
					// The target is cleared so that a later redelivery of data does not scroll
					// again.
					mScrollTableToX = NONE;
				}
			}
			mTableView.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {
			mTableView.setVisibility(View.INVISIBLE);
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<TableData<TableCell>> loader) {
	}

	@Override
	public void onCellClick(int column, int row, View view, Object data) {
		// Every cell passes its TableCell as data, and its viewType decides the action.
		TableCell tc = (TableCell) data;
		switch (tc.viewType) {
		case TableAdapter.TYPE_DATA_F:
		case TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE:
		case TableAdapter.TYPE_HEADER_CLICKABLE:
		case TableAdapter.TYPE_CATEGORY_CLICKABLE:
		case TableAdapter.TYPE_HEADER_POLICY:
		case TableAdapter.TYPE_DATA_MRV:
			ShowMetadataUtils.showTableCellData(tc, view, getActivity());
			break;
		case TableAdapter.TYPE_HEADER_SORT:
			String columnCode = mTableData.getColumnUniqueCode(column);
			runSortByValues(columnCode);
			break;
		case TableAdapter.TYPE_AGREGATES:
			runSortByAgregates();
			break;
		case TableAdapter.TYPE_CHART:
			// Chart cells do something only when the activity implements OnChartCellClickListener,
			// which receives the row's unique code.
			if (getActivity() instanceof OnChartCellClickListener) {
				((OnChartCellClickListener) getActivity()).onChartCellClick(mTableData.getRowUniqueCode(row));
			}
			break;
		}
	}

	private void runSortByValues(String columnCode) {
		String currentSortCode = mQuery.getSortColumnCode();
		// While rows are grouped by income or region, sorting by a value column switches back to
		// individual countries and reloads. The scroll offset is kept, and the sort direction is
		// left unchanged.
		if (currentSortCode.equals("INCOME") || currentSortCode.equals("REGION")) {
			mQuery.setSortColumnCode(columnCode);
			mQuery.getCountries().clear();
			mQuery.getCountries().addAll(Config.get().getCodeSet("ONLY_COUNTRIES"));
			mScrollTableToX = mTableView.getHorizontalScrollOffset();
			getLoaderManager().restartLoader(Constants.ID_LOADER_TABLEFRAGMENT, null, this);
		} else {
			// Clicking the current sort column flips the direction, while a new column starts out
			// descending.
			if (columnCode.equals(currentSortCode)) {
				mQuery.setIsSortAsc(!mQuery.isSortAsc());
			} else {
				mQuery.setSortColumnCode(columnCode);
				mQuery.setIsSortAsc(false);
			}
			// The icons are updated first, then the loaded rows are reordered in place and redrawn
			// without a reload.
			TableUtils.updateSortIcons(mTableData, mQuery);
			// RANK and RANK_Y use integer comparators, and every other column uses the value
			// comparators.
			boolean isRankColumn = columnCode.equals("RANK") || columnCode.equals("RANK_Y");
			TableUtils.sortTableData(columnCode,
					isRankColumn
							? (mQuery.isSortAsc() ? TableComparator.INTEGER_ASC : TableComparator.INTEGER_DESC)
							: (mQuery.isSortAsc() ? TableComparator.VALUES_ASC : TableComparator.VALUES_DESC),
					mTableData);
			mTableView.notifyDataSetChanged();
		}
	}

	private void runSortByAgregates() {
		String sortCode;
		String groupCode;
		// Each click moves through COUNTRY, then INCOME, then REGION, then back to COUNTRY. A code
		// that is not COUNTRY or INCOME is treated like REGION and goes to COUNTRY.
		switch (mQuery.getSortColumnCode()) {
		case "COUNTRY":
			sortCode = "INCOME";
			groupCode = "COUNTRIES_BY_INCOME";
			break;
		case "INCOME":
			sortCode = "REGION";
			groupCode = "COUNTRIES_BY_REGION";
			break;
		case "REGION":
		default:
			sortCode = "COUNTRY";
			groupCode = "ONLY_COUNTRIES";
			break;
		}
		// After a grouping change, sorting is always descending, and the country set is replaced
		// by the configured set for the new grouping.
		mQuery.setIsSortAsc(false);
		mQuery.setSortColumnCode(sortCode);
		mQuery.getCountries().clear();
		mQuery.getCountries().addAll(Config.get().getCodeSet(groupCode));
		// The current horizontal offset is kept so the reloaded table opens at the same position.
		mScrollTableToX = mTableView.getHorizontalScrollOffset();
		getLoaderManager().restartLoader(Constants.ID_LOADER_TABLEFRAGMENT, null, this);
	}

	/**
	 * Activities implement this to receive the row code of a clicked chart cell.
	 */
	public interface OnChartCellClickListener {
		void onChartCellClick(String rowCode);
	}
}
