/*
 * Reuses the topic list for the BOOKS code set under the policy title. Tapping a row opens that
 * category's book directly, so the separate book button is always hidden.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.almeza.common.beans.Category;
import com.almeza.edstats.R;

public class FromTheBookActivity extends ByTopicActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(R.string.policy_title);
    }

    @Override
    protected String getCodeSet() {
        return "BOOKS";
    }

    @Override
    protected void onCategoryClick(Category category) {
        showBookFile(category);
    }

    @Override
    protected boolean isButtonEnable() {
        return false;
    }
}
