/*
 * Shows indicators as text rows with a check mark on each one whose code is in the given
 * selected-code list. The list is kept by reference, so changes the caller makes to it appear on
 * the next redraw.
 */
package com.almeza.edstats.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almeza.common.beans.CodeNameItem;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.List;

public class MultySelectIndsAdapter extends ArrayAdapter<CodeNameItem>{
	private final ArrayList<String> mSelectedCodes;

	public MultySelectIndsAdapter(Context context,
			List<CodeNameItem> items, ArrayList<String> selectedCodes) {
		super(context, R.layout.indicator_list_item, items);
		mSelectedCodes = selectedCodes;
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 // No text view id is passed to the superclass, so the root of indicator_list_item must
		 // itself be a TextView for this cast to work.
		 TextView tv= (TextView) super.getView(position, convertView, parent);
		 int iconRes = mSelectedCodes.contains(getItem(position).getCode()) ? R.drawable.check_period : 0;
		 tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes , 0);
		 return tv;
	 }

}
