/*
 * Renders an optional title and a map of label-value pairs into one styled text just before
 * display. Entries are joined by one newline, or by a blank line when isNewLineEnable is set. A
 * null map shows a no-metadata message instead. Changes made through setTitle or setData appear
 * only at the next onPreShow.
 */
package com.almeza.common.window;

import android.text.SpannableStringBuilder;

import com.almeza.edstats.R;

import java.util.Map;

public class SimpleContent extends com.almeza.common.window.SimpleTextContent {

    private String title;
    private Map<String, String> data;
    private boolean isNewLineEnable;


    public SimpleContent(String title, Map<String, String> data, boolean isNewLineEnable) {
        this.title = title;
        this.data = data;
        this.isNewLineEnable = isNewLineEnable;
    }

    @Override
    public void onPreShow() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        createTitle(ssb, title);
        // Only null gives the message; an empty map leaves just the title.
        if (data == null) {
            ssb.append(textView.getResources().getString(R.string.no_metadata));
        } else {
            boolean isStart = true;
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (isStart) {
                    isStart = false;
                } else if (ssb.charAt(ssb.length() - 1) != '\n') {
                    ssb.append(isNewLineEnable ? "\n\n" : "\n");
                }
                createLabel(ssb, entry.getKey(), entry.getValue());
            }
        }
        setText(ssb);
        super.onPreShow();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
