/*
 * Filters a flat list of tree items by title text and hands the result to a subclass. Android's
 * Filter runs performFiltering on a worker thread and then publishResults on the UI thread. Each
 * leaf whose title contains the text is kept, along with every ancestor on its parent chain, so
 * the matching rows stay reachable in the tree. Results are held in a set ordered by index, so
 * they keep tree order.
 */
package com.allario.libs.treerecycler;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.List;
import java.util.TreeSet;

public abstract class TreeItemFilter<TI extends ITreeListItem> extends Filter {

	private final TreeSet<TI> mItems;

	public TreeItemFilter(List<TI> items) {
		super();
		// Sorting by index keeps pre-order. Items with equal indexes count as one.
		mItems = new TreeSet<>(TreeListItemComparator.BY_INDEX_COMPARATOR);
		mItems.addAll(items);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		final CharSequence filterSeq = constraint.toString().toLowerCase();
		final FilterResults result = new FilterResults();

		// An empty constraint returns the full original set.
		if (!TextUtils.isEmpty(filterSeq)) {
			TreeSet<TI> filteredItems = new TreeSet<TI>(TreeListItemComparator.BY_INDEX_COMPARATOR);
			TI parentItem;

			findItems: for (TI item : mItems) {
				// Groups never match on their own title. They only get in as ancestors of a
				// matching leaf.
				if (item.isGroup()) {
					continue findItems;
				}
				final CharSequence title = item.getTitle();
				if (!TextUtils.isEmpty(title)
						&& title.toString().toLowerCase()
								.contains(filterSeq.toString().toLowerCase())) {
					filteredItems.add(item);
					// Marks the match as visible, so the adapter keeps it when it rebuilds its
					// visible rows.
					item.setVisible(true);

					parentItem = item;
					// Climbs parent links until a root's null parent. An ancestor shared by
					// several matches is stored only once, because the set is ordered by index.
					while (true) {
						parentItem = (TI) parentItem.getParent();
						if (parentItem == null) {
							break;
						}
						filteredItems.add(parentItem);
					}
				}
			}

			result.values = filteredItems;
			result.count = filteredItems.size();
		} else {
			result.values = mItems;
			result.count = mItems.size();
		}

		return result;
	}

	protected abstract void publishFilterResults(TreeSet<TI> result);

	@SuppressWarnings("unchecked")
	@Override
	protected final void publishResults(CharSequence charSequence,
			FilterResults filterResults) {
		publishFilterResults((TreeSet<TI>) filterResults.values);
	}

}
