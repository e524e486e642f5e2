/*
 * Lists saved CustomQuery entries, each with an icon chosen by its view type, a highlight when its
 * id matches the selected id, and a delete button that shows only in edit mode. Row taps are wired
 * on the ListView in the constructor, and delete taps read the query from the button tag; both are
 * forwarded to OnElementClickListener. The last filter text is kept, so addAll and remove re-run
 * the same filter after the content changes.
 */
package com.almeza.edstats.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Objects;
import com.almeza.common.database.CustomQuery;
import com.almeza.edstats.App;
import com.almeza.edstats.R;

import java.util.Collection;

public class AQQueriesAdapter extends ArrayAdapter<CustomQuery> implements View.OnClickListener {
	private String mSelectedId;
	private CharSequence mFilterText;
	private boolean isEditMode;
	private final OnElementClickListener mOnElementClickListener;
	private View.OnClickListener mDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mOnElementClickListener.onClickDelete((CustomQuery) v.getTag());
		}
	};

	public void filter(CharSequence filterText) {
		// The text is remembered so later content changes can reapply the same filter.
		mFilterText = filterText;
		getFilter().filter(mFilterText);
	}

	@Override
	public void addAll(Collection<? extends CustomQuery> collection) {
		super.addAll(collection);
		// Re-filtering after the change keeps the visible rows consistent with the current filter
		// text.
		getFilter().filter(mFilterText);
	}

	@Override
	public void remove(CustomQuery object) {
		super.remove(object);
		getFilter().filter(mFilterText);
	}
	
	public interface OnElementClickListener {
		void onClickDelete(CustomQuery query);
		void onClickQuery(CustomQuery query);
	}
	
	/**
	 * This is resolved once, when the class loads, through the application context, so that
	 * context must exist before the adapter class is first used.
	 */
	private static final int COLOR_SELECTED = ContextCompat.getColor(App.getAppContext(), R.color.selected_color);

	public AQQueriesAdapter(ListView listView, OnElementClickListener listener) {
		super(listView.getContext(), 0);
		mOnElementClickListener = listener;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With ArrayAdapter, getItem reads the filtered list, so the position refers to
				// the visible row.
				mOnElementClickListener.onClickQuery(getItem(position));
			}
		});
	}
	
	private static int getIconResId(CustomQuery query) {
		int iconRes;
		// TABLE and RANK share the table icon, MAP has its own, and every other type falls back to
		// the chart icon.
		switch(query.getViewType()) {
		case TABLE:
		case RANK:
			iconRes = R.drawable.table_query;
			break;
		case MAP:
			iconRes = R.drawable.map_query;
			break;
		default:
			iconRes = R.drawable.chart_query;
		}
		return iconRes;
	}
	
	public void setItems(Collection<CustomQuery> items) {
		// Auto-notify is turned off so that clear and addAll do not each trigger a redraw; the
		// single notifyDataSetChanged at the end refreshes once and turns auto-notify back on.
		// addAll is the override, so the filter is reapplied.
		setNotifyOnChange(false);
		clear();
		addAll(items);
		notifyDataSetChanged();
	}
	
	public void setSelectedId(String selectedId) {
		// Objects.equals accepts null on either side, and the list is redrawn only when the
		// selection really changes.
		if( !Objects.equals(mSelectedId, selectedId) ) {
			this.mSelectedId = selectedId;
			notifyDataSetChanged();
		}
	}
	
	public boolean isEditMode() {
		return isEditMode;
	}
	
	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_query, parent, false);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		CustomQuery item = getItem(position);
		holder.title.setText(item.getName());
		// The item id must be non-null; a null selected id leaves every row transparent.
		convertView.setBackgroundColor(item.getId().equals(mSelectedId) ? COLOR_SELECTED : Color.TRANSPARENT);
		holder.deleteBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		// The tag is rebound on every call because convertView may have held a different query.
		holder.deleteBtn.setTag(item);
		holder.title.setCompoundDrawablesWithIntrinsicBounds( getIconResId(item), 0, 0, 0);
		return convertView;
	}
	
	class MyViewHolder {
		TextView title;
		View deleteBtn;

		public MyViewHolder(View itemView) {
			title = (TextView) itemView.findViewById(android.R.id.text1);
			deleteBtn = itemView.findViewById(android.R.id.closeButton);
			deleteBtn.setOnClickListener(mDeleteListener);
		}
	}

	@Override
	public void onClick(View v) {
		mOnElementClickListener.onClickQuery((CustomQuery) v.getTag());
	}

}
