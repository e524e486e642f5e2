/*
 * Shows a table in a RecyclerView. setTableAdapter wraps the table adapter so each cell becomes
 * one item, and a TableLayoutManager places those items and keeps the scroll offsets, visible
 * ranges and cumulative widths and heights. Drawing runs in three stages: the optional decorator
 * paints underneath, each child is clipped by the layout manager, and then the decorator paints on
 * top using the getters below. Cell clicks come back through onClick, which maps the clicked view
 * to its column, row and data for the OnCellClickListener.
 */
package com.allario.libs.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.allario.libs.spanheadtable.R;
import com.allario.libs.spanheadtable.TableAdapterInterface;
import com.allario.libs.spanheadtable.TableData;

/**
 * The plain RecyclerView adapter methods are overridden as deprecated. setTableAdapter is the
 * entry point that also registers this view as the cell click listener.
 */
@SuppressWarnings("deprecation")
public class TableRecyclerView extends RecyclerView implements View.OnClickListener {
    private final TableLayoutManager mTableLayoutManager;
    private OnCellClickListener onCellClickListener;
    private TableDecorator mTableDecorator;
    private TableAdapterInterface<?> mTableAdapterInterface;

    public TableRecyclerView(Context context) {
        this(context, null);
    }

    public TableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // In layout-editor preview no layout manager is created, so the table methods here have
        // nothing to delegate to.
        if (isInEditMode()) {
            mTableLayoutManager = null;
        } else {
            mTableLayoutManager = new TableLayoutManager(getContext());
            mTableLayoutManager.setIsLeftToRight(getResources().getBoolean(R.bool.table_is_left_to_right));
            setLayoutManager(mTableLayoutManager);
            setHasFixedSize(true);
        }
    }

    public TableDecorator getTableDecorator() {
        return mTableDecorator;
    }

    /**
     * Новый декоратор таблицы
     *
     * @param tableDecorator объект отвечающий за декорум таблицы
     */
    public void setTableDecorator(TableDecorator tableDecorator) {
        this.mTableDecorator = tableDecorator;
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Clipping happens only once a table adapter is set, and the same check guards restore so
        // that save and restore stay paired.
        if (mTableAdapterInterface != null) {
            // обрезаем канвас, что бы не рисовалось под зафиксированными элементами
            canvas.save();
            mTableLayoutManager.clipCanvasRect(child, canvas);
        }

        boolean res = super.drawChild(canvas, child, drawingTime);

        if (mTableAdapterInterface != null) {
            canvas.restore();
        }
        return res;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Decoration is skipped while the layout manager's request-layout flag is set, because the
        // decorator reads that manager's widths, heights and visible ranges.
        if (mTableDecorator != null && !mTableLayoutManager.isRequestLayout) {
            mTableDecorator.preDrawChildren(canvas, this);
        }

        super.dispatchDraw(canvas);

        if (mTableDecorator != null && !mTableLayoutManager.isRequestLayout) {
            mTableDecorator.postDrawChildren(canvas, this);
        }
    }

    @Deprecated
    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    @Deprecated
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public OnCellClickListener getOnTableClickListener() {
        return onCellClickListener;
    }

    public TableAdapterInterface<?> getTableAdapter() {
        return mTableAdapterInterface;
    }

    @SuppressWarnings("unchecked")
    public <T> void setTableAdapter(TableAdapterInterface<T> adapter) {
        mTableAdapterInterface = adapter;

        // This view is passed as the click listener, so each clickable cell reports to onClick; a
        // null table adapter also removes the RecyclerView adapter.
        super.setAdapter(adapter == null ? null : new TableAdapterWraper<>(adapter, this));
    }

    public void notifyDataSetChanged() {
        if (super.getAdapter() != null) {
            // The flag is raised before the notification, and it suppresses decoration in
            // dispatchDraw until it is cleared. With no adapter the call does nothing.
            mTableLayoutManager.setRequestLayout(true);
            super.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (onCellClickListener != null) {
            // The position tag must already be on the cell view. The same TableData mapping the
            // adapter uses turns it into the column, row and data.
            int position = (Integer) v.getTag(R.id.table_cell_tag_data_position);
            TableData<?> td = mTableAdapterInterface.getTableData();
            int column = td.getColumn(position);
            int row = td.getRow(position);
            Object cellData = td.getData(column, row);
            onCellClickListener.onCellClick(column, row, v, cellData);
        }
    }

    public void scrollToColumn(int column) {
        mTableLayoutManager.scrollToColumn(column);
    }

    public void scrollToX(int x) {
        mTableLayoutManager.scrollToX(x);
    }

    @Deprecated
    public <T> void setAdapter(TableAdapterInterface<T> adapter) {
        setTableAdapter(adapter);
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }

    public boolean isHasStaticFirstColumn() {
        return mTableLayoutManager.isHasStaticFirstColumn();
    }

    /**
     * If set to true, first column will be fixed
     *
     * @param isHasStaticFirstColumn flag enable/disable static first column
     */
    public void setHasStaticFirstColumn(boolean isHasStaticFirstColumn) {
        mTableLayoutManager.setHasStaticFirstColumn(isHasStaticFirstColumn);
    }

    public boolean isHasStaticHeader() {
        return mTableLayoutManager.isHasStaticHeader();
    }

    /**
     * If set to true, header will be fixed
     *
     * @param isHasStaticHeader flag enable/disable static header
     */
    public void setHasStaticHeader(boolean isHasStaticHeader) {
        mTableLayoutManager.setHasStaticHeader(isHasStaticHeader);
    }

    public boolean isLeftToRight() {
        return mTableLayoutManager.isLeftToRight();
    }

    /**
     * If set to false, all table will be flipped from right to left.
     *
     * @param isLToR flag enable/disable left to right layout
     */
    public void setLeftToRight(boolean isLToR) {
        mTableLayoutManager.setIsLeftToRight(isLToR);
    }

    /**
     * Offsets are in pixels, read straight from the layout manager. SimpleTableDecorator compares
     * them with zero to decide whether to draw its shadows.
     */
    public int getVerticalScrollOffset() {
        return mTableLayoutManager.verticalScrollOffset;
    }

    public int getHorizontalScrollOffset() {
        return mTableLayoutManager.horizontalScrollOffset;
    }

    /**
     * @return The last visible scrollable column of the table.
     */
    public int getScrollableLastVisibleColumn() {
        return mTableLayoutManager.mScrolableLastVisibleColumn;
    }

    /**
     * @return The first visible scrollable column of the table.
     */
    public int getScrollableFirstVisibleColumn() {
        return mTableLayoutManager.mScrolableFirstVisibleColumn;
    }

    /**
     * @return The last visible scrollable row of the table.
     */
    public int getScrollableLastVisibleRow() {
        return mTableLayoutManager.mScrolableLastVisibleRow;
    }

    /**
     * @return The first visible scrollable row of the table.
     */
    public int getScrollableFirstVisibleRow() {
        return mTableLayoutManager.mScrolableFirstVisibleRow;
    }

    /**
     * Returns the layout manager's own array, not a copy, so writing into it changes layout state.
     * Entry i is the summed width of the columns before i, and the last entry is the full table
     * width.
     */
    public int[] getWidths() {
        return mTableLayoutManager.mWidths;
    }

    /**
     * Laid out like getWidths but for rows, so entry 1 is where the first row, the header, ends.
     */
    public int[] getHeights() {
        return mTableLayoutManager.mHeights;
    }

    /**
     * column and row come from TableData for the clicked position, and cellData is the matching
     * TableData value.
     */
    public interface OnCellClickListener {
        void onCellClick(int column, int row, View cellView, Object cellData);
    }

    /**
     * preDrawChildren runs before the cells are drawn and postDrawChildren after, on the same
     * canvas; neither runs while the layout manager's request-layout flag is set.
     */
    public interface TableDecorator {
        /**
         * Рисуем перед прорисовкой элементов.
         *
         * @param canvas          канва
         * @param tableRecyclerView верхний вью
         */
        void preDrawChildren(Canvas canvas, TableRecyclerView tableRecyclerView);

        /**
         * Рисуем поверх всех отрисованных элементов.
         *
         * @param canvas          канва
         * @param tableRecyclerView верхний вью
         */
        void postDrawChildren(Canvas canvas, TableRecyclerView tableRecyclerView);
    }
}
