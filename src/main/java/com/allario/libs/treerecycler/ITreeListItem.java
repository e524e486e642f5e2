/*
 * Contract for one node of a tree shown as a flat list: children, a parent link, a flat index,
 * open and visible flags, a title, a view type and a click action. Items are comparable with each
 * other.
 */
package com.allario.libs.treerecycler;

import java.util.List;

/**
 *
 * TreeListItem element definition
 *
 */
public interface ITreeListItem extends Comparable<ITreeListItem> {

	public List<? extends ITreeListItem> getChilds();

	public String getCode();

	/**
	 * The adapter sets this to the item's position in its pre-order list, then uses it as the
	 * stable item id and as the filter's sort key.
	 */
	public int getIndex();

	public void setIndex(int index);

	public ITreeListItem getParent();

	public <T extends ITreeListItem> void setParent(T parent);

	public CharSequence getTitle();

	public int getViewType();

	public boolean isGroup();

	public boolean isOpen();

	public boolean isVisible();

	public void onClick();

	public void setOpen(boolean isOpen);

	public void setVisible(boolean isVisible);
}
