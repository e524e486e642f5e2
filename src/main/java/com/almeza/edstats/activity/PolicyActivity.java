/*
 * Lists policy topics and opens a data query for the tapped topic, reusing the from-the-book
 * screen with a different code set.
 */
package com.almeza.edstats.activity;

import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Category;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;

public class PolicyActivity extends FromTheBookActivity {
    
    @Override
    protected String getCodeSet()
    {
        return "POLICY_TOPICS";
    }
    
    @Override
    protected void onCategoryClick(Category topic)
    {
        // The topic code names both code sets: indicators under the code itself and countries
        // under the code plus _COUNTRIES, covering the years from FIRST_YEAR_IN_DB to MRV_YEAR.
        CustomQuery query = new CustomQuery("", WorldbankApplication.Origin.POLICY);
        query.setOwner(topic.getCode());
        query.setCountries(Config.get().getCodeSet(topic.getCode() + "_COUNTRIES"));
        query.setIndicators(Config.get().getCodeSet(topic.getCode()));
        query.setStartYear(Config.FIRST_YEAR_IN_DB);
        query.setEndYear(Config.MRV_YEAR);
        query.show(this);
    }
}
