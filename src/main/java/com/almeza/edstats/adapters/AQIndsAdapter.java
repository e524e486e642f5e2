/*
 * Shows a two-level tree of indicator rows (TYPE_IND) under category rows (TYPE_CAT) and leaves
 * the category "select all" and "clear all" actions to subclasses. onCreateViewHolder inflates one
 * of two layouts and sets the adapter itself as the row click listener. The ViewHolder constructor
 * wires the two category buttons to one shared listener. On each bind, onBindViewHolder stores the
 * category item in both button tags, so a click can read the group back and route it by button id.
 */
package com.almeza.edstats.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allario.libs.treerecycler.ITreeListItem;
import com.allario.libs.treerecycler.TreeListAdapter;
import com.almeza.edstats.R;
import com.almeza.edstats.objects.AQTopic;

public abstract class AQIndsAdapter extends TreeListAdapter<AQIndsAdapter.ViewHolder,AQTopic.AQTreeListItem> {
	private View.OnClickListener mSelectAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag holds the category item set during the last bind; any other view id is
			// ignored.
			AQTopic.AQTreeListItem item = (AQTopic.AQTreeListItem) v.getTag();
			switch(v.getId()) {
				case R.id.buttonGroupSetAll:
					onClickSelectAll(item);
					break;
				case R.id.buttonGroupClearAll:
					onClickDeselectAll(item);
					break;
			}
		}
	};
	
	public abstract void onClickSelectAll(AQTopic.AQTreeListItem group);

	public abstract void onClickDeselectAll(AQTopic.AQTreeListItem group);

	@Override
	protected void onBindViewHolder(ViewHolder holder, AQTopic.AQTreeListItem item) {
		holder.title.setText(item.getTitle());
		switch(item.getViewType()) {
		case AQTopic.AQTreeListItem.TYPE_IND:
			// A resource id of 0 clears the end drawable, so a recycled row never keeps a check
			// mark from an earlier item.
			int checkIcon = item.isChecked() ? R.drawable.check_period : 0;
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkIcon, 0);
			holder.itemView.setSelected(item.isChecked());
			break;
		case AQTopic.AQTreeListItem.TYPE_CAT:
			// The tags must be reset on every bind because a holder may be reused for a different
			// category.
			holder.selectAll.setTag(item);
			holder.deselectAll.setTag(item);
			int count = item.getCheckedItemCount();
			// INVISIBLE rather than GONE keeps the badge's space, so the title does not shift when
			// the count reaches zero.
			if(count == 0) {
				holder.count.setVisibility(View.INVISIBLE);
			} else {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(String.valueOf(count));
			}
			int imgRes;
			if( item.isOpen() ){
				imgRes = R.drawable.button_circle_selected;
			} else {
				imgRes = R.drawable.button_circle_normal;
			}
			holder.title.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
			break;
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int res;
		switch(viewType) {
		case AQTopic.AQTreeListItem.TYPE_IND:
			res = R.layout.expandable_indicator_item;
			break;
		case AQTopic.AQTreeListItem.TYPE_CAT:
			res = R.layout.expandable_indicator_list_row;
			break;
		default:
			// Only the two tree view types have layouts; any other value is a programming error.
			throw new IllegalArgumentException();
		}
		View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
		// Row taps go to the adapter itself, which as the superclass handles open/close and
		// checking.
		v.setOnClickListener(this);
		return new ViewHolder(v, viewType);
	}


	public boolean isContainsInFiltered(ITreeListItem item) {
		// Membership is tested against the flattened, filtered list, not the full tree.
		return getLinearFiltredListItems().contains(item);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView count;
		View selectAll;
		View deselectAll;

		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			Log.v("rom", "ViewHolder " + viewType);
			title = (TextView) itemView.findViewById(android.R.id.title);
			// Only category rows have a count badge and buttons; for indicator rows these fields
			// stay null, so onBindViewHolder touches them only in its TYPE_CAT branch.
			switch(viewType) {
			case AQTopic.AQTreeListItem.TYPE_CAT:
				count = (TextView)itemView.findViewById(R.id.textCount);
				selectAll = itemView.findViewById(R.id.buttonGroupSetAll);
				selectAll.setOnClickListener(mSelectAllClickListener);
				deselectAll = itemView.findViewById(R.id.buttonGroupClearAll);
				deselectAll.setOnClickListener(mSelectAllClickListener);
				break;
			}
		}
	}
}
