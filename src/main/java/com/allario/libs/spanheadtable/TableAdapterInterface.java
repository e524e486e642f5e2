/*
 * Defines what the table asks an adapter for: the backing TableData, plus, for each cell given its
 * row, column and value, whether it is clickable, its view type and a view.
 */
package com.allario.libs.spanheadtable;

import android.view.View;
import android.view.ViewGroup;

public interface TableAdapterInterface<T> {

	public TableData<T> getTableData();

	public boolean isClickable(int row, int column, T data);

	public int getItemViewType(int row, int column, T data);

	public View getView(int row, int column, View contentView,
			ViewGroup parentView, T data);

	@SuppressWarnings("unused")
	public View createView(ViewGroup container, int viewType);

	/**
	 * 更推荐使用getView()
	 */
	@Deprecated
	public int getViewTypeCount();

}
