/*
 * Computes cumulative pixel offsets for table columns and rows. Each widths[i+1] and heights[i+1]
 * is the sum of the first i+1 sizes, and index 0 is held at zero, so each array needs one more
 * slot than there are columns or rows. measureCells chooses each column's measured width and
 * stores it in the ColumnInfo; fillSizes later rebuilds the offsets from those stored values. When
 * the parent is wider than the columns' summed widths, the spare space is shared by weight through
 * a LinearLayout measured off-screen; otherwise each column keeps its fixed or minimum width.
 */
package com.allario.libs.tableview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.allario.libs.spanheadtable.ColumnInfo;
import com.allario.libs.spanheadtable.TableData;

/**
 * Вспомогательный класс для вычисления размеров ячеек таблицы
 */
class CellSizesHelper {
    /**
     * Rebuilds the offsets from widths already stored by measureCells; for example, measured
     * widths 100 and 50 give widths {0, 100, 150}, and row heights 40 and 30 give heights {0, 40,
     * 70}.
     */
    public static void fillSizes(TableData<?> tableData, final int[] widths, final int[] heights) {
        widths[0] = 0;
        heights[0] = 0;

        for (int i = 0; i < tableData.getColumnCount(); i++) {
            widths[i + 1] = widths[i] + tableData.getColumnInfo(i).getMeasuredWidth();
        }

        for (int i = 0; i < tableData.getRowCount(); i++) {
            heights[i + 1] = heights[i] + tableData.getRowInfo(i).getHeight();
        }
    }

    public static void measureCells(Context context, TableData<?> tableData, final int[] widths, final int[] heights, final int widthParent, final int heightParent) {
        widths[0] = 0;
        heights[0] = 0;

        for (int i = 0; i < tableData.getRowCount(); i++) {
            heights[i + 1] = heights[i] + tableData.getRowInfo(i).getHeight();
        }

        for (int i = 0; i < tableData.getColumnCount(); i++) {
            ColumnInfo<?> columnInfo = tableData.getColumnInfo(i);
            widths[i + 1] = widths[i] + Math.max(columnInfo.getMinWidth(), columnInfo.getWidth());
        }

        // The last slot holds the summed width of all columns only when widths has exactly
        // columnCount + 1 entries.
        int minAllColumnWidth = widths[widths.length - 1];
        if (widthParent > minAllColumnWidth) {
            setMeasuredWidthWithWeigthToColumnInfo(context, tableData, widths, widthParent);
        } else {
            setMinMeasuredWidthToColumnInfo(tableData, widths);
        }
    }

    private static void setMeasuredWidthWithWeigthToColumnInfo(Context context, TableData<?> tableData, final int[] widths, final int width) {
        // These views are never attached to a window. LinearLayout's default horizontal
        // orientation lays them side by side, each asking for its fixed width plus a share of the
        // leftover space by weight.
        LinearLayout tempLL = new LinearLayout(context);

        for (int i = 0; i < tableData.getColumnCount(); i++) {
            ColumnInfo<?> columnInfo = tableData.getColumnInfo(i);
            View tempView = new View(context);
            tempView.setMinimumWidth(columnInfo.getMinWidth());
            tempView.setTag(columnInfo.getMinWidth());

            int requestWidth = columnInfo.getWidth();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(requestWidth, 1, columnInfo.getWeight());
            tempLL.addView(tempView, lp);
        }

        int specH = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY);
        int specW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        tempLL.measure(specW, specH);
        tempLL.layout(0, 0, width, 1);

        int measuredWidth;
        for (int i = 0; i < tableData.getColumnCount(); i++) {
            View tempView = tempLL.getChildAt(i);
            ColumnInfo<?> columnInfo = tableData.getColumnInfo(i);
            int minimumWidth = (int) tempView.getTag();

            // A column squeezed below its minimum gets that minimum as its width, and the whole
            // pass starts over because every other column's share changes. It repeats until a pass
            // finds no column short.
            if (tempView.getWidth() < minimumWidth) {
                columnInfo.setWidth(minimumWidth);
                setMeasuredWidthWithWeigthToColumnInfo(context, tableData, widths, width);
                break;
            } else {
                measuredWidth = tempView.getWidth();
                columnInfo.setMeasuredWidth(measuredWidth);
                widths[i + 1] = widths[i] + measuredWidth;
            }
        }
    }

    private static void setMinMeasuredWidthToColumnInfo(TableData<?> tableData, final int[] widths) {
        int measuredWidth;
        for (int i = 0; i < tableData.getColumnCount(); i++) {
            ColumnInfo<?> columnInfo = tableData.getColumnInfo(i);
            measuredWidth = columnInfo.getWidth();
            // A zero fixed width falls back to the column's minimum width.
            if (measuredWidth == 0) {
                measuredWidth = columnInfo.getMinWidth();
            }
            columnInfo.setMeasuredWidth(measuredWidth);
            widths[i + 1] = widths[i] + measuredWidth;
        }

    }
}
