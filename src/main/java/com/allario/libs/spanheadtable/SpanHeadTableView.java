/*
 * Exposes TableRecyclerView in this package: both constructors pass straight to the superclass,
 * and the empty sub-interface lets callers name the cell click listener from here.
 */
package com.allario.libs.spanheadtable;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.allario.libs.tableview.TableRecyclerView;

public class SpanHeadTableView extends TableRecyclerView {

	public interface OnCellClickListener
			extends
			com.allario.libs.tableview.TableRecyclerView.OnCellClickListener {
	}

	public SpanHeadTableView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SpanHeadTableView(Context context) {
		super(context);
	}

}
