/*
 * Base adapter that keeps the Context, a LayoutInflater made from it and the TableData passed in,
 * and returns that table from getTableData. Subclasses supply the view types and views, and by
 * default every cell reports that it is not clickable.
 */
package com.allario.libs.spanheadtable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class TypedTableAdapter<T> implements TableAdapterInterface<T>{
  private final LayoutInflater mInflater;
  private final Context mContext;
  private final TableData<T> mTable;

  public LayoutInflater getLayoutInflater(){
    return mInflater;
  }

  public Context getContext(){
    return mContext;
  }

  public TypedTableAdapter(Context context, TableData<T> table){
    mContext=context;
    mInflater=LayoutInflater.from(mContext);
    mTable=table;
  }

  @SuppressWarnings("unused")
  @Deprecated
  public View getCustumSlidingHeader(int measureWidth,int measureHeight){
    return null;
  }

  @Override
	public TableData<T> getTableData() {
		return mTable;
	}

	@Override
	public boolean isClickable(int row, int column, T data) {
		return false;
	}
}
