/*
 * A table cell showing one of a range of policy values, picked by a position cursor that other
 * code can share and move. Values sit in an array indexed by position minus an offset. The color,
 * text and value getters read the slot at the current cursor, and values 1 to 4 map to four
 * resource colors.
 */
package com.almeza.edstats.objects;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.TableAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public class TableCellPolicy extends TableCell {
    /**
     * Resolved once when the class loads, so the app context must already be available.
     */
    private static final int COLOR_1 = ContextCompat.getColor(App.getAppContext(), R.color.policy_value_1);
    private static final int COLOR_2 = ContextCompat.getColor(App.getAppContext(), R.color.policy_value_2);
    private static final int COLOR_3 = ContextCompat.getColor(App.getAppContext(), R.color.policy_value_3);
    private static final int COLOR_4 = ContextCompat.getColor(App.getAppContext(), R.color.policy_value_4);
    private final IndicatorValue[] mValues;
    private final AtomicInteger mValuePositionCursor;
    private final int mOffsetPos;

    public final AtomicInteger getValuePositionCursor() {
        return mValuePositionCursor;
    }

    public TableCellPolicy(AtomicInteger valuePositionCursor, final IndicatorValue[] values, int offsetPosition) {
        super(TableAdapter.TYPE_COLOR_POLICY, null, null);
        mValuePositionCursor = valuePositionCursor;
        mValues = values;
        mOffsetPos = offsetPosition;
    }

    /**
     * Сохраняет значение для указанной позиции.
     */
    public void setValue(IndicatorValue indicatorValue, int position) {
        // Example: offset 2000 and array length 5 accept positions 2000 to 2004; position 2003
        // goes to index 3.
        mValues[position - mOffsetPos] = indicatorValue;
    }

    public int getColor() {
        // The cursor must lie between getMinPos and getMaxPos, or the array access throws.
        IndicatorValue indicatorValue = mValues[mValuePositionCursor.get() - mOffsetPos];
        if (indicatorValue == null) {
            return Color.TRANSPARENT;
        }

        int color;
        // The cast truncates decimals, so 2.7 gives COLOR_2; any value outside 1 to 4 throws.
        switch ((int) indicatorValue.getValue()) {
            case 1:
                color = COLOR_1;
                break;
            case 2:
                color = COLOR_2;
                break;
            case 3:
                color = COLOR_3;
                break;
            case 4:
                color = COLOR_4;
                break;
            default:
                throw new IllegalArgumentException("No color for:"+new Gson().toJson(indicatorValue));
        }

        return color;
    }

    public int getMaxPos() {
        return mOffsetPos + mValues.length - 1;
    }

    public int getMinPos() {
        return mOffsetPos;
    }

    public String getValueAsString() {
        IndicatorValue indicatorValue = mValues[mValuePositionCursor.get() - mOffsetPos];
        // A missing value shows as three dots.
        return indicatorValue == null ? "..." : String.valueOf((int) indicatorValue.getValue());
    }

    public IndicatorValue getIndicatorValue() {
        return mValues[mValuePositionCursor.get() - mOffsetPos];
    }
}
