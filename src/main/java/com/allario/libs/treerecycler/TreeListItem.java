package com.allario.libs.treerecycler;

import android.support.annotation.Nullable;

import java.util.List;

public class TreeListItem<TI extends ITreeListItem> implements ITreeListItem {

	protected String code;

	/**
	 * Item could be group (with childs) or simpleItem (without childs). Based
	 * on viewType you determine future view and plugging listener on this view.
	 */
	protected boolean isGroup;

	protected int viewType;

	/**
	 * Index must calucated in adapter thouhgt parent-child positioning
	 */
	private int index;

	private transient TI parent;

	protected List<TI> childs;

	private boolean isOpen;

	private boolean isVisible;

	@Override
	public int compareTo(ITreeListItem another) {
		// Orders by the linear index assigned by the adapter.
		return getIndex() - another.getIndex();
	}

	@Nullable
	@Override
	public List<? extends ITreeListItem> getChilds() {
		return childs;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public final ITreeListItem getParent() {
		return parent;
	}

	@Override
	public <T extends ITreeListItem> void setParent(T parent) {
		this.parent = (TI) parent;
	}

	@Override
	public CharSequence getTitle() {
		// Subclasses must override this, because filtering and title sorting call it.
		throw new UnsupportedOperationException(
				"You most override getTitle() in you class.");
	}

	@Override
	public int getViewType() {
		return viewType;
	}

	@Override
	public boolean isGroup() {
		return isGroup;
	}

	@Override
	public final boolean isOpen() {
		return isGroup() && isOpen;
	}

	@Override
	public void setOpen(boolean isOpen) {
		if (this.isOpen != isOpen && isGroup()) {
			this.isOpen = isOpen;
			if (isOpen) {
				// Opening makes this group visible, which in turn opens its ancestors.
				setVisible(true);
			} else {
				// call recursion only on on close group item
				if (childs != null) {
					for (TI subItem : childs) {
						subItem.setVisible(false);
					}
				}
			}
		}
	}

	@Override
	public final boolean isVisible() {
		return isVisible;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setVisible(boolean isVisible) {
		if (this.isVisible != isVisible) {
			this.isVisible = isVisible;
			// Hiding closes this item and hides its whole subtree recursively.
			if (!isVisible) {
				// childs of close group or throw visibility level maked
				// invisible
				isOpen = false;
				if (childs != null) {
					for (TI subItem : childs) {
						subItem.setVisible(isVisible);
					}
				}
			} else {
				// Showing an item opens its parent, so the chain up to the root becomes open and
				// visible.
				if (parent != null) {
					parent.setOpen(true);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick() {
		if (childs != null) {
			if (!childs.isEmpty()) {
				// refresh state of opening
				this.isOpen = !isOpen;

				for (TI subItem : childs) {
					subItem.setVisible(this.isOpen);
				}
			}
		}
	}
}
