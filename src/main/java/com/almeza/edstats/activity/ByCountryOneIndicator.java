/*
 * Shows one indicator across the query's countries as either a line chart or a map. A radio group
 * switches between the two views, and up/down buttons cycle through the query's indicators. Each
 * change updates the shared CustomQuery in mQuery and calls onChangeQuery. That method syncs the
 * top panel and breadcrumbs and swaps in a MapFragment or ChartFragment only when the view type no
 * longer matches the fragment present. Back from the map returns to the chart instead of leaving,
 * except for a favorite not saved as a chart.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Indicator;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.ChartFragment;
import com.almeza.edstats.fragments.IQueryFragment;
import com.almeza.edstats.fragments.MapFragment;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.ExportUtils;
import com.almeza.edstats.utils.ShowMetadataUtils;
import com.almeza.edstats.views.BreadCrumbsHandler;

import java.util.List;

public class ByCountryOneIndicator extends BasicActivity implements RadioGroup.OnCheckedChangeListener {

	private static final int REQUEST_SELECT_IND = 10;
	private static final int REQUEST_FAV = 3224;
	private static final String TAG_FRAGMENT = "tag_fragment";
	
	private CustomQuery mQuery;
	private BreadCrumbsHandler mBreadCrumbsHandler;
	private RadioGroup mTopPanelRadioGroup;
	private View mButtonMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On recreation the restored fragment's arguments hold the query with the user's changes.
		mQuery = readQuery(TAG_FRAGMENT);
		
		setContentView(R.layout.activity_by_country_all_indicators);
		
		mTopPanelRadioGroup = (RadioGroup) findViewById(R.id.top_panel_radio_group);
		mBreadCrumbsHandler = new BreadCrumbsHandler(this, mBreadCrumbsClickListener);
		mButtonMap = findViewById(R.id.top_panel_map);
		findViewById(R.id.btn_info).setVisibility(View.VISIBLE);

		// On first launch no fragment exists yet, so onChangeQuery creates one; on recreation the
		// restored fragment already holds the query, so only the panel and breadcrumbs need
		// syncing.
		if(savedInstanceState == null) {
			onChangeQuery();
		} else {
			invalidateTopPanel();
			mBreadCrumbsHandler.setQuery(mQuery);
		}
		
		// Attached last so that the radio check made during onCreate does not call back into
		// onCheckedChanged.
		mTopPanelRadioGroup.setOnCheckedChangeListener(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_share_csv).setVisible(true);
		menu.findItem(R.id.menu_share_html).setVisible(true);
		menu.findItem(R.id.menu_share_image).setVisible(true);
		menu.findItem(R.id.menu_favorite_add).setVisible(true);
		setMenuVisible(menu, R.id.menu_more_data, true);
		
		return true;
	}
	
	@Override
	public void screenShotItemOnClick() {
		ExportUtils.exportAsImage(this, mQuery);
	}
	
	@Override
	protected void sharecsv() {
		ExportUtils.exportAsCsvTable(this, mQuery);
	}
	
	@Override
	protected void sharehtml() {
		ExportUtils.exportAsHtmlTable(this, mQuery);
	}
	
	@Override
	public void countriesItemOnClick() {
		super.countriesItemOnClick();
	}
	
	@Override
	public void openInAQ() {
		CustomQuery query = mQuery.clone();
		query.setName(AQManager.getNewQueryTitle());
		query.setId(AQManager.getNewQueryIdForViewType(query.getViewType()));
		query.setOrigin(WorldbankApplication.Origin.EXPLORE);
		// The visible years replace the stored range only when both are non-zero, and are then
		// reset, so the copy carries that range as its own start and end years.
		if(query.getVisibleStartYear() != 0 && query.getVisibleEndYear() != 0) {
			query.setStartYear(query.getVisibleStartYear());
			query.setEndYear(query.getVisibleEndYear());
			query.resetVisibleYears();
		}
		// A map query carries no countries; other views keep the chart's countries.
		if(query.getViewType() == ViewType.MAP) {
			query.getCountries().clear();
		}
		// The analysis copy holds just the indicator on screen.
		query.getIndicators().clear();
		query.getIndicators().add(query.getCurrentIndicator());
		
		AQManager.get().setQuery(query);
		
		startActivity(new Intent(this, AQActivity.class));
	}
	
	@Override
	public void indicatorItemOnClick() {
		SelectCodeNameItemActivity.show(this, REQUEST_SELECT_IND, mQuery.getIndicators(), mQuery.getCurrentIndicator());
	}
	
	/**
	 * Steps to the previous indicator, wrapping from the first to the last: with [I1, I2, I3] and
	 * current I1, index 0 becomes 2 and I3 is shown.
	 */
	public void clickUp(View view) {
		List<String> indicators = mQuery.getIndicators();
		int index = indicators.indexOf(mQuery.getCurrentIndicator());
		if(index == 0) index = indicators.size() - 1;
		else index--;
		String newInd = indicators.get(index);
		mQuery.setCurrentIndicator(newInd);
		onChangeQuery();
	}
	
	public void clickInfo(View view) {
		ShowMetadataUtils.showGeneral(Indicator.get(mQuery.getCurrentIndicator()), view, this);
	}
	
	/**
	 * Forward counterpart of clickUp, wrapping from the last indicator back to index 0.
	 */
	public void clickDown(View view) {
		List<String> indicators = mQuery.getIndicators();
		int index = indicators.indexOf(mQuery.getCurrentIndicator());
		if(index == indicators.size() - 1) index = 0;
		else index++;
		String newInd = indicators.get(index);
		mQuery.setCurrentIndicator(newInd);
		onChangeQuery();
	}
	
	@Override
	protected void createFavoriteQuery() {
		CustomQuery query = mQuery.clone();
		query.setFavorite(true);
		query.setName(AQManager.getNewQueryTitle());
		query.generateNewId();
		SaveQueryActivity.show(this, query, REQUEST_FAV);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && data != null) {
			String selectCode;
			switch(requestCode) {
				case REQUEST_SELECT_IND:
					// The indicator picker returns one code under "extra_codes", and it becomes
					// the current indicator.
					selectCode = data.getStringExtra("extra_codes");
					mQuery.setCurrentIndicator(selectCode);
					
					onChangeQuery();
					return;
				case REQUEST_FAV:
					CustomQuery query = (CustomQuery) data.getSerializableExtra("query");
					CustomQueryManager.get().addOrUpdateQuery(query);
					Toast.makeText(this, getString(R.string.favorite_added_format, query.getName()), Toast.LENGTH_SHORT).show();
					return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void onChangeQuery() {
		invalidateTopPanel();
		mBreadCrumbsHandler.setQuery(mQuery);
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

		// replace the fragment only when the view type no longer matches it
		if((isMap() && !(fragment instanceof MapFragment)) || (!isMap() && !(fragment instanceof ChartFragment))) {
			if(isMap()) {
				fragment = new MapFragment();
			} else {
				fragment = new ChartFragment();
			}
			// The commit is queued, and the query is then passed to the fragment, whether it is
			// new or existing.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, TAG_FRAGMENT).commit();
		}
		
		((IQueryFragment)fragment).setQuery(mQuery);
	}

	private boolean isMap() {
		return mQuery.getViewType() == ViewType.MAP;
	}
	
	private void invalidateTopPanel() {
		mButtonMap.setVisibility(isMap() ? View.GONE : View.VISIBLE);
		mTopPanelRadioGroup.check(isMap() ? R.id.top_panel_map : R.id.top_panel_chart);
	}
	
	private View.OnClickListener mBreadCrumbsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.bc_orign:
				startActivity(new Intent(ByCountryOneIndicator.this, ByCountryActivity.class));
				finish();
				break;
			case R.id.bc_item:
				indicatorItemOnClick();
				break;
			}
		};
	};
	
	public void clickCompareClose(View view) {
		mQuery.setCompareCountryCode(null);
		onChangeQuery();
	}

	@Override
	public void onBackPressed() {
		if(isBackChartEnable()) {
			mQuery.setViewType(ViewType.CHARTLINES);
			onChangeQuery();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Outside the map the result is false. A favorite shown as a map goes back to the chart only
	 * if its saved copy, looked up by id, is a line chart. A favorite saved as a map, or one no
	 * longer saved, leaves the screen instead.
	 */
	private boolean isBackChartEnable() {
		boolean result;
		if(mQuery.isFavorite() && isMap()) {
			CustomQuery saved = CustomQueryManager.get().getQuery(mQuery.getId());
			result = saved != null && saved.getViewType() == ViewType.CHARTLINES;
		} else {
			result = isMap();
		}
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
			case R.id.top_panel_chart:
				mQuery.setViewType(ViewType.CHARTLINES);
				onChangeQuery();
				break;
			case R.id.top_panel_map:
				mQuery.setViewType(ViewType.MAP);
				onChangeQuery();
				break;
		}
	}
}
