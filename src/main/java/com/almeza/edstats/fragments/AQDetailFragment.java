/*
 * Edits the period, countries and indicators of the query held by AQManager, and launches that
 * query. onViewCreated wires the widgets and fills both year spinners from one list of years with
 * a final MRV entry, then updateViews copies the current query into the views. The period lives in
 * the widgets: either the from/to spinners or a back-years radio group, switched by a mode radio
 * group. getPeriod reads whichever control is active, and setPeriodToQuery copies its result into
 * the query on each change and before showing. mPeriodYearsSaved carries the period across
 * recreation and new queries, and mIsAfterViewsRestored keeps early widget callbacks from writing
 * to the query.
 */
package com.almeza.edstats.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allario.chart.data.ViewType;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.list.SimpleCodeNameItemAdapter;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.AQSelectIndsActivity;
import com.almeza.edstats.activity.MultiSelectCountryActivity;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AQDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private static final int REQUEST_SELECT_COUNTRIES = 1132;
	private static final int REQUEST_SELECT_INDICATORS = 1133;

	/**
	 * Year value of the MRV entry; allYears holds it after Config.LAST_YEAR, so it is the last
	 * spinner position.
	 */
	private static final int MRV = 2016;

	/**
	 * Start years offered by the back-years radio group, ascending so Arrays.binarySearch works;
	 * onCheckedChanged maps index i to radio child length-1-i, so the group's children run in the
	 * reverse order, with MRV first.
	 */
	private static final int[] BACK_YEARS = {1971, 1986, 1991,
	1996, 2001, 2006, 2011, 2013, 2015, MRV};

	/**
	 * Parallel lists: spinner position i shows allYearsTitle[i] and stands for allYears[i]; both
	 * ascend, so comparing positions compares years.
	 */
	private ArrayList<CharSequence> allYearsTitle;
	private ArrayList<Integer> allYears;

	private ScrollView mScrollViewRoot;
	private View mEmptyView;
	private TextView titleQueryEdit, countriesHeader;
	private View addCountriesButton;
	private View addIndicatorsButton;
	private ListView countriesList;
	private ListView indicatorsList;
	private ViewGroup layoutCountrySelect;
	private Spinner mSpinnerPeriodFrom;
	private Spinner mSpinnerPeriodTo;
	private View mLayoutYearsRangeControl;
	private RadioGroup mBackYearRadioGroup;
	private RadioGroup mPeriodModeRadioGroup;
	// saved period years (start, end)
	private int[] mPeriodYearsSaved = new int[2];

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads the period from the live widgets, so the bundle holds what the user sees rather
		// than the value last stored in the field.
		mPeriodYearsSaved = getPeriod();
		Log.v("rom", "onSaveInstanceState:" + Arrays.toString(mPeriodYearsSaved));
		outState.putIntArray(KEY_SPINNER_POSITIONS, mPeriodYearsSaved);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aqdetails, container,
				false);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		mScrollViewRoot = (ScrollView) v.findViewById(R.id.scroll_view);
		mEmptyView = v.findViewById(android.R.id.empty);
		countriesHeader = (TextView) v.findViewById(R.id.countries_header);
		mPeriodModeRadioGroup = (RadioGroup) v.findViewById(R.id.radio_mode_period);
		mPeriodModeRadioGroup.setOnCheckedChangeListener(this);
		titleQueryEdit = (TextView) v.findViewById(android.R.id.title);
		v.findViewById(R.id.viewButton).setOnClickListener(this);
		addCountriesButton = v.findViewById(R.id.add_countries);
		addCountriesButton.setOnClickListener(this);
		addIndicatorsButton = v.findViewById(R.id.add_indicators);
		addIndicatorsButton.setOnClickListener(this);
		layoutCountrySelect = (ViewGroup) v.findViewById(R.id.countries_layout);
		countriesList = (ListView) v.findViewById(R.id.list_for_countries);
		indicatorsList = (ListView) v.findViewById(R.id.list_for_indicators);
		mLayoutYearsRangeControl = v.findViewById(R.id.yearsRangeControl);
		mSpinnerPeriodTo = (Spinner) mLayoutYearsRangeControl.findViewById(R.id.period_to_year_spinner);
		mSpinnerPeriodFrom = (Spinner) mLayoutYearsRangeControl.findViewById(R.id.period_from_year_spinner);
		mBackYearRadioGroup = (RadioGroup) v.findViewById(R.id.year_back_selector);
		mBackYearRadioGroup.setOnCheckedChangeListener(this);
		allYearsTitle = new ArrayList<>();
		allYears = new ArrayList<>();
		// Years are added in ascending order, with MRV last; onItemSelected relies on this order
		// when it compares positions.
		for (int i=Config.FIRST_YEAR_IN_DB; i<=Config.LAST_YEAR; i++) {
			allYears.add(i);
			allYearsTitle.add(String.valueOf(i));
		}
		allYearsTitle.add("MRV");
		allYears.add(MRV);
		ArrayAdapter<CharSequence> adapter
				= new ArrayAdapter<>(getContext(), R.layout.spinner, allYearsTitle);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerPeriodFrom.setAdapter(adapter);
		mSpinnerPeriodTo.setAdapter(adapter);
		mSpinnerPeriodFrom.setOnItemSelectedListener(this);
		mSpinnerPeriodTo.setOnItemSelectedListener(this);

		// A fresh fragment starts at 2006 to MRV in range mode; a recreated one takes the pair
		// written by onSaveInstanceState.
		if(savedInstanceState == null) {
			mPeriodYearsSaved[0] = 2006;
			mPeriodYearsSaved[1] = MRV;
			mPeriodModeRadioGroup.check(R.id.rangeControl_selecter);
		}else {
			mPeriodYearsSaved = savedInstanceState.getIntArray(KEY_SPINNER_POSITIONS);
		}

		// Only a fresh fragment counts as a new query, which reloads the period from the query
		// instead of keeping the restored one.
		updateViews(savedInstanceState == null);
	}

	private void updateViews() {
		updateViews(false);
	}

	/**
	 * Shows the empty view when AQManager holds no query; otherwise it fills the title, the
	 * country and indicator lists and the spinners from the query. With isNewQuery the period
	 * comes from the query's start and end years, or is 2006 to MRV when either is 0, and the mode
	 * switches to range; without it the spinners go back to mPeriodYearsSaved. It ends by
	 * invalidating the activity's options menu so the menu is rebuilt.
	 */
	public void updateViews(boolean isNewQuery) {
		final CustomQuery query = getQuery();
		if(query != null) {
			mScrollViewRoot.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			titleQueryEdit.setText(query.getName());
			// Map queries hide the whole country section; rank charts keep the lists but hide both
			// add buttons.
			layoutCountrySelect.setVisibility(query.getViewType() != ViewType.MAP ? View.VISIBLE : View.GONE);
			addCountriesButton.setVisibility(query.getViewType() == ViewType.CHARTRANK ? View.GONE : View.VISIBLE);
			addIndicatorsButton.setVisibility(query.getViewType() == ViewType.CHARTRANK ? View.GONE : View.VISIBLE);
			List<String> items = query.getCountries();
			if (items != null && !items.isEmpty()) {
				SimpleCodeNameItemAdapter countriesAdapter = new SimpleCodeNameItemAdapter(getActivity(), items, true);
				countriesList.setAdapter(countriesAdapter);
				ScreenUtils.setListViewHeightBasedOnChildren(countriesList);
				countriesList.setVisibility(View.VISIBLE);
			} else {
				countriesList.setVisibility(View.GONE);
			}
			items = query.getIndicators();
			if (items != null && !items.isEmpty()) {
				SimpleCodeNameItemAdapter indicatorsAdapter = new SimpleCodeNameItemAdapter(getActivity(), items, false);
				indicatorsList.setAdapter(indicatorsAdapter);
				ScreenUtils.setListViewHeightBasedOnChildren(indicatorsList);
				indicatorsList.setVisibility(View.VISIBLE);
			} else {
				indicatorsList.setVisibility(View.GONE);
			}
			// Line and bar charts get the extra up-to-20 label, matching the limited flag that
			// selectCountries passes for those two types.
			countriesHeader.setText(query.getViewType() == ViewType.CHARTLINES || query
					.getViewType() == ViewType.CHARTBARS ? getString(R.string.label_country) + " " + getString(R.string.label_up_to_20) : getString(R.string.label_country));

			if(isNewQuery) {
				boolean isRangeSpecified = query.getStartYear() != 0 && query.getEndYear() != 0;
				if(isRangeSpecified) {
					mPeriodYearsSaved[0] = query.getStartYear();
					mPeriodYearsSaved[1] = query.getEndYear();
				}else {
					mPeriodYearsSaved[0] = 2006;
					mPeriodYearsSaved[1] = MRV;
				}
				mPeriodModeRadioGroup.check(R.id.rangeControl_selecter);
			}
			// indexOf turns a year into its spinner position; because the years are contiguous
			// from Config.FIRST_YEAR_IN_DB, 2006 maps to 2006 minus that first year.
			mSpinnerPeriodFrom.setSelection(allYears.indexOf(mPeriodYearsSaved[0]));
			mSpinnerPeriodTo.setSelection(allYears.indexOf(mPeriodYearsSaved[1]));

			// Posted so the scroll to the top runs on a later pass of the UI thread, after the
			// list changes above have been laid out.
			mScrollViewRoot.post(new Runnable() {
				@Override
				public void run() {
					mScrollViewRoot.scrollTo(0, 0);
				}
			});

		}else {
			titleQueryEdit.setText(null);
			mScrollViewRoot.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		getActivity().supportInvalidateOptionsMenu();
	}


	/**
	 * Set in onViewStateRestored; before that, spinner and radio callbacks come from setup or
	 * restoration rather than the user, and they must not overwrite the query's period.
	 */
	private boolean mIsAfterViewsRestored;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps the start at or before the end. For example, moving the start past the end drags
		// the end along with it. Each setSelection fires this listener again, and the query is
		// then written with the adjusted pair.
		if (mIsAfterViewsRestored) {
			if(parent == mSpinnerPeriodFrom) {
				if(position > mSpinnerPeriodTo.getSelectedItemPosition()) {
					// start year moved past the end year: move the end year along
					mSpinnerPeriodTo.setSelection(position);
				}
			}else if(parent == mSpinnerPeriodTo){
				if(position < mSpinnerPeriodFrom.getSelectedItemPosition()) {
					// end year moved before the start year: move the start year along
					mSpinnerPeriodFrom.setSelection(position);
				}
			}
			setPeriodToQuery(getQuery());
		}
	}

	private CustomQuery getQuery() {
		return AQManager.get().getQuery();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) { }

	/**
	 * Bar and line charts open the picker in limited mode; the picked codes come back in
	 * onActivityResult under REQUEST_SELECT_COUNTRIES.
	 */
	private void selectCountries() {
		final CustomQuery query = getQuery();
		final boolean isChartLimited = query.getViewType() == ViewType.CHARTBARS || query
				.getViewType() == ViewType.CHARTLINES;
		MultiSelectCountryActivity.show(this, REQUEST_SELECT_COUNTRIES, query.getCountries(), isChartLimited);
	}
	
	private void selectIndicators() {
		AQSelectIndsActivity.show(this, REQUEST_SELECT_INDICATORS, getQuery().getIndicators());
	}
	

	/**
	 * Refuses to show a query that has no countries (unless it is a map) or no indicators;
	 * otherwise it stores the current period first, so the query shows what the widgets hold.
	 */
	public void btnViewQueryOnClick(View btnView) {
		final CustomQuery query = getQuery();
		if (query != null) {
			if ((query.getCountries() == null || query.getCountries().isEmpty())
					&& query.getViewType() != ViewType.MAP) {
				Toast.makeText(getActivity(), R.string.please_add_countries, Toast.LENGTH_LONG).show();
				return;
			}
			if (query.getIndicators().isEmpty()) {
				Toast.makeText(getActivity(), R.string.please_add_indicators, Toast.LENGTH_LONG).show();
				return;
			}
			setPeriodToQuery(query);
			query.show(getContext());
		}

	}

	private static final String KEY_SPINNER_POSITIONS = "spinner_positions";

	/**
	 * Returns {start, end} from whichever control is active. The spinners are read when their
	 * layout is visible or when no back-years button is checked. Otherwise the checked button's
	 * text is either MRV, giving MRV to MRV, or a count N, giving MRV - N to MRV; a button reading
	 * 5 yields 2011 to 2016.
	 */
	private int[] getPeriod() {
		int[] res = new int[2];
		int startYear = 0;
		int endYear = 0;
		if (mLayoutYearsRangeControl.getVisibility() == View.VISIBLE ||
				mBackYearRadioGroup.getCheckedRadioButtonId() == -1) {
			startYear = allYears.get(mSpinnerPeriodFrom.getSelectedItemPosition());
			endYear = allYears.get(mSpinnerPeriodTo.getSelectedItemPosition());
		} else {
			String yearsBackTitle =
					((TextView) mBackYearRadioGroup.findViewById(mBackYearRadioGroup.getCheckedRadioButtonId()))
							.getText()
							.toString();
			startYear = yearsBackTitle.equals("MRV") ? MRV :
					MRV - 1 - Integer.parseInt(yearsBackTitle) + 1; // N years back from 2015 inclusive
			endYear = MRV;
		}
		res[0] = Math.max(Config.FIRST_YEAR_IN_DB, startYear); // clamp to the first available year
		res[1] = endYear;
		return res;
	}

	/**
	 * Does nothing without a query; otherwise the query's start and end are replaced together and
	 * its visible years are reset.
	 */
	private void setPeriodToQuery(CustomQuery query) {
		if(query != null) {
			int[] years = getPeriod();
			query.setStartYear(years[0]);
			query.setEndYear(years[1]);
			query.resetVisibleYears();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only accepted results that carry data are handled here; anything else, including unknown
		// request codes, goes to the superclass.
		if(resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_SELECT_COUNTRIES:
				getQuery().setCountries(data.getStringArrayListExtra("selected_codes"));
				// A current country the user removed gives way to the list's first.
				if (!getQuery().getCountries().isEmpty() && !getQuery().getCountries().contains(getQuery().getCurrentCountry()))
					getQuery().setCurrentCountry(null);
				updateViews();
				return;
			case REQUEST_SELECT_INDICATORS:
				getQuery().setIndicators(data.getStringArrayListExtra("selected_codes"));
				// Same rule as for countries: a current indicator that is no longer in the list is
				// cleared.
				if (!getQuery().getIndicators().isEmpty() && !getQuery().getIndicators().contains(getQuery().getCurrentIndicator()))
					getQuery().setCurrentIndicator(null);
				updateViews();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		mIsAfterViewsRestored = true;
	}

	/**
	 * The mode group shows one period control and carries the period into it: from the current
	 * widgets once restored, otherwise from mPeriodYearsSaved. In back-years mode a button is
	 * checked only when the end is MRV and the start is in BACK_YEARS. For example, start 2006 is
	 * index 5, so child 10-1-5 = 4 is checked. Any other period leaves nothing checked, which
	 * makes getPeriod read the spinners. A back-years change writes the period to the query once
	 * restored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (group == mPeriodModeRadioGroup) {

            int[] years;
            if (mIsAfterViewsRestored) {
                years = getPeriod();
            } else {
                years = mPeriodYearsSaved;
            }

			switch (checkedId) {
			case R.id.rangeControl_selecter:
				mLayoutYearsRangeControl.setVisibility(View.VISIBLE);
				mBackYearRadioGroup.setVisibility(View.GONE);

                mSpinnerPeriodFrom.setSelection(allYears.indexOf(years[0]));
                mSpinnerPeriodTo.setSelection(allYears.indexOf(years[1]));
				break;
			case R.id.yearsBackControl_selecter:
				mLayoutYearsRangeControl.setVisibility(View.GONE);
				mBackYearRadioGroup.setVisibility(View.VISIBLE);
                // Set back years radio (depend on query)
                if (years[1] == MRV && Arrays.binarySearch(BACK_YEARS, years[0]) >= 0) {
                    int position = BACK_YEARS.length - 1 - Arrays.binarySearch(BACK_YEARS, years[0]);
                    int radiobuttonId = mBackYearRadioGroup.getChildAt(position).getId();
                    mBackYearRadioGroup.check(radiobuttonId);
                } else {
                    mBackYearRadioGroup.check(-1);
                }
				break;
			}
		} else if (group == mBackYearRadioGroup) {
			if (mIsAfterViewsRestored) {
				setPeriodToQuery(getQuery());
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Single click handler for the three buttons registered in onViewCreated.
		switch (v.getId()) {
			case R.id.viewButton:    btnViewQueryOnClick(v);break;
			case R.id.add_countries: selectCountries();     break;
			case R.id.add_indicators:selectIndicators() ;    break;
		}
	}
}
