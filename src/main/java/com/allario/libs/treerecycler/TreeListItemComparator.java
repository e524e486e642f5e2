/*
 * Two shared comparators for tree items: one by title text, one by flat index. The filter's sets
 * use the index one.
 */
package com.allario.libs.treerecycler;

import java.util.Comparator;

public class TreeListItemComparator {

	public static final Comparator<ITreeListItem> BY_TITLE_COMPARATOR = new Comparator<ITreeListItem>() {
		@Override
		public int compare(ITreeListItem lhs, ITreeListItem rhs) {
			// String.compareTo, so the order is case-sensitive and lexicographic.
			return lhs.getTitle().toString()
					.compareTo(rhs.getTitle().toString());
		}
	};

	public static final Comparator<ITreeListItem> BY_INDEX_COMPARATOR = new Comparator<ITreeListItem>() {
		@Override
		public int compare(ITreeListItem lhs, ITreeListItem rhs) {
			// Negative when lhs has the lower index, i.e. comes earlier in pre-order.
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	// Not used fir instantiating
	private TreeListItemComparator() {

	}

}
