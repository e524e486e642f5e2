/*
 * Adapts a TableAdapterInterface to RecyclerView by treating each adapter position as one table
 * cell. TableData turns the flat position into a row and column, and view type, view creation and
 * binding all go back to the interface with that row, column and cell data. The TableData is
 * fetched once in the constructor, so this wrapper never sees later getTableData results from the
 * interface.
 */
package com.allario.libs.tableview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allario.libs.spanheadtable.TableAdapterInterface;
import com.allario.libs.spanheadtable.TableData;

/**
 * Адаптер обертка над TableAdapterInterface, который будет передавать данные из отрисовки в RecylerView
 */
class TableAdapterWraper<T> extends RecyclerView.Adapter<TableAdapterWraper.TableViewHolder> {
    private final TableAdapterInterface<T> mTableAdapterInterface;
    private final TableData<T> mTableData;
    private final View.OnClickListener mOnClickListener;

    public TableData<?> getTableData() {
        return mTableData;
    }

    public TableAdapterWraper(TableAdapterInterface<T> adapter, View.OnClickListener onClickListener) {
        mTableAdapterInterface = adapter;
        mTableData = mTableAdapterInterface.getTableData();
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return mTableData.getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        int row = mTableData.getRow(position);
        int column = mTableData.getColumn(position);
        T data = mTableData.getData(column, row);

        return mTableAdapterInterface.getItemViewType(row, column, data);
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position) {
        int row = mTableData.getRow(position);
        int column = mTableData.getColumn(position);

        T data = mTableData.getData(column, row);

        // Holders are recycled, so a non-clickable cell must clear any listener left over from a
        // previous clickable cell.
        if (mTableAdapterInterface.isClickable(row, column, data)) {
            holder.itemView.setOnClickListener(mOnClickListener);
        } else {
            holder.itemView.setOnClickListener(null);
        }
        // The holder's own view is passed for reuse and the parent is null; whatever the interface
        // returns is ignored.
        mTableAdapterInterface.getView(row, column, holder.itemView, null, data);
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TableViewHolder(mTableAdapterInterface.createView(parent, viewType));
    }

    static class TableViewHolder extends RecyclerView.ViewHolder {

        public TableViewHolder(View v) {
            super(v);
        }
    }
}
