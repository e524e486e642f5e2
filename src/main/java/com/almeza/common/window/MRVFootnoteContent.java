/*
 * Popup content that shows one label for the year, followed by the indicator value's date. The
 * text is built in onPreShow because the resources come from the inherited text view.
 */
package com.almeza.common.window;

import android.text.SpannableStringBuilder;

import com.almeza.common.beans.IndicatorValue;
import com.almeza.edstats.R;

public class MRVFootnoteContent extends com.almeza.common.window.SimpleTextContent {

    private IndicatorValue value;

    public MRVFootnoteContent(IndicatorValue value) {
        this.value = value;
    }

    @Override
    public void onPreShow() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        createLabel(ssb, textView.getResources().getString(R.string.year), String.valueOf(value.getDate()));
        setText(ssb);
        super.onPreShow();
    }
}
