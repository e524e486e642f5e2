/*
 * Lists indicators to pick from and opens a query for the chosen one. The list is a topic's code
 * set when the intent names a topic, or the general BY_INDICATORS set in sorted order. The
 * resulting code list and origin feed onSelectItem, which builds a CustomQuery over every listed
 * indicator and the ONLY_COUNTRIES set, with the picked code current.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.CodeNameItemListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByIndicatorActivity extends BasicActivity implements CodeNameItemListFragment.OnSelectItemListener {
	
	public static final String BYINDICATORS_TOPIC = "BYINDICATORS_TOPIC";
	private String mTopicCode;
	protected WorldbankApplication.Origin mOrigin;
	private ArrayList<String> indicatorCodes;
	private List<Indicator> indicators;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.byindicator);

		mTopicCode = this.getIntent().getStringExtra(
				BYINDICATORS_TOPIC);

		if (mTopicCode != null) {
			mOrigin = WorldbankApplication.Origin.BY_TOPIC;
			TextView title = (TextView) findViewById(R.id.title_textview);
			title.setText(Config.get().getCategory(mTopicCode).getName());
		} else {
			mOrigin = WorldbankApplication.Origin.BY_INDICATORS;
		}
		
		indicatorCodes = (ArrayList<String>) getIndicatorList(mTopicCode);
		indicators = new ArrayList<Indicator>(indicatorCodes.size());
		for(String in : indicatorCodes) {
			indicators.add(Indicator.get(in));
		}
		// without a topic the indicators are listed in sorted order
		if(mTopicCode == null) {
			Collections.sort(indicators);
			indicatorCodes.clear();
			for(Indicator in : indicators) {
				indicatorCodes.add(in.getCode());
			}
		}
		
		if (savedInstanceState == null) {
			Fragment fragment = CodeNameItemListFragment.newInstance(indicatorCodes, null, false, true);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
	}
	
	private List<String> getIndicatorList(String catCode) {
    	List<String> list;
    	if(catCode == null) {
    		list = Config.get().getCodeSet("BY_INDICATORS");
    	} else {
        	list = Config.get().getCodeSet(catCode);
    	}
    	return list;
	}

	@Override
	public void onSelectItem(String code) {
		List<String> countries = Config.get().getCodeSet("ONLY_COUNTRIES");
		
		// The origin records whether the list came from a topic, and the topic code, which is null
		// without a topic, becomes the owner.
		CustomQuery query = new CustomQuery("", null, mOrigin);
		query.setOwner(mTopicCode);
		query.setIndicators(indicatorCodes);
		query.setCountries(countries);
		query.setCurrentIndicator(code);
		
		query.show(this);
	}
}
