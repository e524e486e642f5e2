/*
 * Base popup content that shows a character sequence in the text view from popup_text_content,
 * sized to wrap its content up to a fixed maximum height. Subclasses build a
 * SpannableStringBuilder with createTitle and createLabel, store it with setText, then call this
 * onPreShow. That call copies the stored text into the view. Text set after it is not shown until
 * the next onPreShow.
 */
package com.almeza.common.window;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allario.libs.popup.AbstractLabelContent;
import com.allario.libs.popup.AbstractPopup;
import com.almeza.edstats.R;

public class SimpleTextContent extends AbstractLabelContent {

    private CharSequence text;

    public SimpleTextContent(CharSequence text) {
        this.text = text;
    }

    public SimpleTextContent() {
        this(null);
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    protected int getLayout() {
        return R.layout.popup_text_content;
    }

    @Override
    public void onPreShow() {
        // The SPANNABLE buffer type keeps the bold and color spans added by the helpers below.
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    @Override
    public AbstractPopup.PopupWindowSize getWindowSize() {
        AbstractPopup.PopupWindowSize size = new AbstractPopup.PopupWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The maximum height comes from a dimension resource, so a long text stops growing at that
        // height.
        size.setMaxHeight(textView.getResources().getDimensionPixelSize(R.dimen.metadata_window_max_height));
        return size;
    }

    /**
     * Appends the title, plus ": " only when dataString is non-empty, and makes both bold in the
     * primary color; the value stays plain. For "Year" and "2010" the result is "Year: 2010" with
     * only "Year: " styled. An empty value adds just "Year".
     */
    protected void createLabel(SpannableStringBuilder ssb, String title, String dataString) {
        int start = ssb.length();
        ssb.append(title);
        if (!TextUtils.isEmpty(dataString)) {
            ssb.append(": ");
        }
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), 1);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.PRIMARY_COLOR)), start, ssb.length(), 1);
        if (!TextUtils.isEmpty(dataString)) {
            ssb.append(dataString);
        }
    }

    /**
     * A null or empty title adds nothing. Otherwise the title is bold black and followed by a
     * blank line.
     */
    protected void createTitle(SpannableStringBuilder ssb, String title) {
        if (!TextUtils.isEmpty(title)) {
            int start = ssb.length();
            ssb.append(title);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), 1);
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, ssb.length(), 1);
            ssb.append("\n\n");
        }
    }

}
