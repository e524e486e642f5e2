/*
 * Static factories that wrap popup content in a popup window picked by screen size. Every public
 * method builds or takes a ContentInterface and ends in the three-argument get. That method
 * returns a DialogPopup when ActivityUtils.isNormalOrSmallSize is true and an ArrowPopup
 * otherwise. The map-based overloads wrap title and data in SimpleContent. Unless the caller
 * passes a value, outside touch defaults to true and blank-line spacing to false.
 */
package com.almeza.common.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allario.libs.popup.ArrowPopup;
import com.allario.libs.popup.ContentInterface;
import com.allario.libs.popup.DialogPopup;
import com.allario.libs.popup.PopupInterface;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.util.ActivityUtils;

import java.util.Map;

public class MetaDataHelper {

    public static PopupInterface getGeneral(@NonNull Context context, ContentInterface content, boolean isOutsideTouchable) {
        return get(context, content, isOutsideTouchable);
    }

    public static PopupInterface getGeneral(@NonNull Context context, @Nullable String title, @Nullable Map<String, String> data) {
        return getGeneral(context, title, data, true, false);
    }

    /**
     * Passing true separates entries with a blank line, that is two newlines instead of one.
     */
    public static PopupInterface getGeneral(@NonNull Context context, @Nullable String title, @Nullable Map<String, String> data, boolean isNewLineEnable) {
        return getGeneral(context, title, data, true, isNewLineEnable);
    }

    public static PopupInterface getGeneral(@NonNull Context context, @Nullable String title, @Nullable Map<String, String> data, boolean isOutsideTouchable, boolean isNewLineEnable) {
        return get(context, new SimpleContent(title, data, isNewLineEnable), isOutsideTouchable);
    }

    public static PopupInterface getForText(@NonNull Context context, @NonNull String text) {
        return get(context, new SimpleTextContent(text), true);
    }

    public static PopupInterface getForMRVFootnote(Context context, IndicatorValue value) {
        return get(context, new MRVFootnoteContent(value));
    }

    private static PopupInterface get(Context context, ContentInterface content) {
        return get(context, content, true);
    }

    private static PopupInterface get(Context context, ContentInterface content, boolean isOutsideTouchable) {
        // isOutsideTouchable reaches only the ArrowPopup; the dialog branch is built without it,
        // so the flag has no effect on normal or small screens.
        return ActivityUtils.isNormalOrSmallSize(context) ? new DialogPopup(context, content) : new ArrowPopup(context, content, isOutsideTouchable);
    }

}
