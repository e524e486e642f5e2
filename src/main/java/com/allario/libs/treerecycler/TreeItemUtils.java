/*
 * Flattens a tree into a list in depth-first pre-order, with each item followed by all of its
 * descendants. For example, roots A(B, C) and D give A, B, C, D.
 */
package com.allario.libs.treerecycler;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TreeItemUtils {

	@NonNull
	public static <T extends ITreeListItem> List<T> getLinearList(List<T> items) {
		final List<T> linearIlstItems = new ArrayList<T>();
		fillLinearList(items, linearIlstItems);
		return linearIlstItems;
	}

	@SuppressWarnings("unchecked")
	private static <T extends ITreeListItem> void fillLinearList(List<T> items,
			List<T> linearItemsList) {
		// A null child list marks a leaf and ends the recursion. This descends into any item with
		// children, whether or not it is a group.
		if (items == null) {
			return;
		}

		for (T item : items) {
			linearItemsList.add(item);
			fillLinearList((List<T>) item.getChilds(), linearItemsList);
		}
	}
}
