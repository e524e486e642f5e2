/*
 * Shows one country's values for every indicator of a query in a TableFragment. The user can step
 * through the query's countries, pick another country or group, add a comparison country, export
 * the table, save it as a favorite, or open a chart or analysis copy. The CustomQuery in mQuery is
 * the shared state. Every navigation step or picker result changes it and then calls
 * onChangeQuery, which refreshes the compare panel, the breadcrumbs and the tagged fragment in
 * that order. Favorites, the chart view and the analysis screen each start from a clone of it.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.IQueryFragment;
import com.almeza.edstats.fragments.TableFragment;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.ExportUtils;
import com.almeza.edstats.utils.ShowMetadataUtils;
import com.almeza.edstats.views.BreadCrumbsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByCountryAllIndicators extends BasicActivity implements TableFragment.OnChartCellClickListener {

	/**
	 * Distinct request codes route each result to its branch in onActivityResult. The
	 * current-country and compare-country requests open the same picker, so only the code tells
	 * their results apart.
	 */
	private static final int REQUEST_SELECT_CUR_COUNTRY = 123;
	private static final int REQUEST_SELECT_COMPARE_COUNTRY = 124;
	private static final int REQUEST_FAV = 3222;
	/**
	 * Tag of the single content fragment; onChangeQuery finds the fragment by it, and readQuery is
	 * given it on recreation.
	 */
	private static final String TAG_FRAGMENT = "tag_fragment";
	
	private CustomQuery mQuery;
	private BreadCrumbsHandler mBreadCrumbsHandler;
	private View mComparePanel;
	private Button mCompareButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every later step reads mQuery, so the intent must carry it under "extra_query". On
		// recreation the restored fragment's arguments hold it with the user's changes.
		mQuery = readQuery(TAG_FRAGMENT);
		
		setContentView(R.layout.activity_by_country_all_indicators);
		
		mBreadCrumbsHandler = new BreadCrumbsHandler(this, mBreadCrumbsClickListener);
		mBreadCrumbsHandler.setQuery(mQuery);
		mComparePanel = findViewById(R.id.compare_mode_panel);
		mCompareButton = (Button) findViewById(R.id.compare_mode_panel_country_button);
		
		// On recreation the fragment manager restores the tagged fragment itself, so a new one is
		// added only on first launch.
		if(savedInstanceState == null) {
			TableFragment fragment = new TableFragment();
			fragment.setQuery(mQuery);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, TAG_FRAGMENT).commit();
		}
		
		invalidateComparePanel();
	}
	
	@Override
	protected void createFavoriteQuery() {
		// The favorite flag, new title and new id go on a clone, so the displayed query keeps its
		// own; SaveQueryActivity hands the saved query back under "query" to the REQUEST_FAV
		// branch.
		CustomQuery query = mQuery.clone();
		query.setFavorite(true);
		query.setName(AQManager.getNewQueryTitle());
		query.generateNewId();
		SaveQueryActivity.show(this, query, REQUEST_FAV);
	}
	
	private View.OnClickListener mBreadCrumbsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// The origin crumb returns to the country list and closes this screen; the owner and
			// item crumbs both reopen the country picker.
			case R.id.bc_orign:
				startActivity(new Intent(ByCountryAllIndicators.this, ByCountryActivity.class));
				finish();
				break;
			case R.id.bc_owner:
			case R.id.bc_item:
				countryItemOnClick();
				break;
			}
		};
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_share_csv).setVisible(true);
		menu.findItem(R.id.menu_share_html).setVisible(true);
		menu.findItem(R.id.menu_share_tellafriend).setVisible(true);
		menu.findItem(R.id.menu_share_image).setVisible(true);
		menu.findItem(R.id.menu_compare).setVisible(true);
		menu.findItem(R.id.menu_favorite_add).setVisible(true);
		
		setMenuVisible(menu, R.id.menu_more_data, true);
		setMenuVisible(menu, R.id.menu_share_multiple_images, true);
		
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
	public void shareMultipleOnClick() {
		ExportUtils.exportTableAsMultipleImages(this, mQuery);
	}
	
	@Override
	public void countryItemOnClick() {
		SingleSelectTabActivity.show(this, mQuery.getCurrentCountry(), REQUEST_SELECT_CUR_COUNTRY);
	}
	
	@Override
	public void compareItemOnClick() {
		SingleSelectTabActivity.show(this, mQuery.getCurrentCountry(), REQUEST_SELECT_COMPARE_COUNTRY);
	}
	
	@Override
	public void openInAQ() {
		CustomQuery query = mQuery.clone();
		query.setName(AQManager.getNewQueryTitle());
		query.setId(AQManager.getNewQueryIdForViewType(query.getViewType()));
		query.setOrigin(WorldbankApplication.Origin.EXPLORE);
		// The analysis copy keeps only the current country, plus the comparison country when
		// compare mode is on, instead of the whole group.
		query.getCountries().clear();
		query.getCountries().add(query.getCurrentCountry());
		if(query.isCompareMode()) {
			query.getCountries().add(query.getCompareCountryCode());
		}
		
		// Iterates a copy so that removing category codes from the live indicator list does not
		// disturb the loop; only plain indicator codes reach the analysis screen.
		for(String ind : new ArrayList<String>(query.getIndicators())) {
			if(Config.get().isCategory(ind)) {
				query.getIndicators().remove(ind);
			}
		}
		
		AQManager.get().setQuery(query);
		
		startActivity(new Intent(this, AQActivity.class));
	}
	
	/**
	 * Moves to the previous country, wrapping from the first to the last. Landing on the
	 * comparison country stores it as current and recurses one more step, so it is passed over.
	 * With countries [A, B, C], current A and compare C, index 0 wraps to 2 (C), the recursion
	 * moves from 2 to 1, and B becomes current.
	 */
	public void clickUp(View view) {
		List<String> countries = mQuery.getCountries();
		int index = countries.indexOf(mQuery.getCurrentCountry());
		if(index == 0) index = countries.size() - 1;
		else index--;
		String newCode = countries.get(index);
		// the compare country is skipped
		if(newCode.equals(mQuery.getCompareCountryCode())) {
			mQuery.setCurrentCountry(newCode);
			clickUp(view);
		} else {
			mQuery.setCurrentCountry(newCode);
			onChangeQuery();
		}
	}
	
	public void clickInfo(View view) {
		ShowMetadataUtils.showGeneral(Country.get(mQuery.getCurrentCountry()), view, this);
	}
	
	/**
	 * Forward mirror of clickUp, wrapping from the last country to the first; a current country
	 * absent from the list gives index -1, which steps to 0.
	 */
	public void clickDown(View view) {
		List<String> countries = mQuery.getCountries();
		int index = countries.indexOf(mQuery.getCurrentCountry());
		if(index == countries.size() - 1) index = 0;
		else index++;
		String newCode = countries.get(index);
		// the compare country is skipped
		if(newCode.equals(mQuery.getCompareCountryCode())) {
			mQuery.setCurrentCountry(newCode);
			clickDown(view);
		} else {
			mQuery.setCurrentCountry(newCode);
			onChangeQuery();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, null data and unknown request codes all fall through to the
		// superclass.
		if(resultCode == RESULT_OK && data != null) {
			String group;
			String selectCode;
			ArrayList<String> countriesFromRegion;
			switch(requestCode) {
			case REQUEST_SELECT_CUR_COUNTRY:
				// A picked country arrives with its whole group. The group's countries replace the
				// query's list, the pick becomes current and the group code becomes the owner, so
				// clickUp and clickDown then cycle within that group.
				group = data.getStringExtra("regions_code");
				selectCode = data.getStringExtra("select_country_code");
				countriesFromRegion = (ArrayList<String>) data.getSerializableExtra("countries_in_group");
				mQuery.setCountries(countriesFromRegion);
				mQuery.setCurrentCountry(selectCode);
				mQuery.setOwner(group);
				
				onChangeQuery();
				return;
			case REQUEST_SELECT_COMPARE_COUNTRY:
				selectCode = data.getStringExtra("select_country_code");
				mQuery.setCompareCountryCode(selectCode);
				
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
	
	/**
	 * Shared refresh after any change to mQuery; it hands the same query object to the tagged
	 * fragment, which must implement IQueryFragment.
	 */
	private void onChangeQuery() {
		invalidateComparePanel();
		mBreadCrumbsHandler.setQuery(mQuery);
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
		((IQueryFragment)fragment).setQuery(mQuery);
	}
	
	private void invalidateComparePanel() {
		if(mQuery.isCompareMode()) {
			mComparePanel.setVisibility(View.VISIBLE);
			// The button shows the comparison country's name looked up by its code;
			// clickCompareClose clears that code and runs onChangeQuery so this check runs again.
			mCompareButton.setText(Country.get(mQuery.getCompareCountryCode()).getName());
		} else {
			mComparePanel.setVisibility(View.GONE);
		}
	}

	public void clickCompareClose(View view) {
		mQuery.setCompareCountryCode(null);
		onChangeQuery();
	}

	@Override
	public void onChartCellClick(String indicatorCode) {
		CustomQuery query = mQuery.clone();
		query.setViewType(ViewType.CHARTLINES);
		query.setIsByCountry(false);

        for(String ind : new ArrayList<String>(query.getIndicators())) {
            if(Config.get().isCategory(ind)) {
                query.getIndicators().remove(ind);
            }
        }
        
		query.setCurrentIndicator(indicatorCode);
		
		query.setCountries(query.getCompareCountryCode() == null ?
				Arrays.asList(query.getCurrentCountry()) :
				Arrays.asList(query.getCurrentCountry(), query.getCompareCountryCode()));
		query.setCompareCountryCodes(new ArrayList<String>());
		
		query.show(this);
	}
	
	
}
