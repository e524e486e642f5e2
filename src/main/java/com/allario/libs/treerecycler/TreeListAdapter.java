/*
 * RecyclerView adapter that shows a tree as a flat, filterable list. setItems walks the tree in
 * pre-order, sets each item's index and parent, and stores the items in a linear list. It then
 * builds a title filter over that list. The rows shown are the items of the linear list whose
 * visible flag is set, rebuilt after each filter result and each group click. Clicks reach onClick
 * through the item stored in the view's tag during binding. getFilter is null until setItems has
 * run.
 */
package com.allario.libs.treerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public abstract class TreeListAdapter<VH extends RecyclerView.ViewHolder, TI extends ITreeListItem>
                                                        extends RecyclerView.Adapter<VH> implements
        View.OnClickListener, Filterable {

    /**
     * Root items exactly as passed to setItems.
     */
    private final List<TI> mListAllItems;

    /**
     * What RecyclerView positions index into: the filtered pre-order items that are currently
     * visible, in order.
     */
    private final List<TI> mVisibleListItems;

    /**
     * Pre-order list of indexed items, replaced wholesale by each filter result.
     */
    private List<TI> mLinearFiltredListItems;
    private TreeItemFilter<TI> mFilter;

    public TreeListAdapter() {
        super();
        mListAllItems = new ArrayList<>();
        mVisibleListItems = new ArrayList<>();
        mLinearFiltredListItems = new ArrayList<>();

        // Ids come from getIndex. These are unique because setItems numbers items by their
        // position in the linear list.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return mVisibleListItems.get(position).getIndex();
    }

    @Override
    public int getItemCount() {
        return mVisibleListItems.size();
    }

    public TI getVisibleItem(int position) {
        return mVisibleListItems.get(position);
    }

    @Override
    public final Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemViewType(int position) {
        return getVisibleItem(position).getViewType();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        TI item = mVisibleListItems.get(position);
        // onClick reads the item back from this tag.
        holder.itemView.setTag(item);

        onBindViewHolder(holder, item);
    }

    /**
     * Fill view holder on binding of item adapter event.
     *
     * @param holder
     * @param item
     */
    protected abstract void onBindViewHolder(VH holder, TI item);

    @Override
    public final void onClick(View v) {
        // The cast relies on the tag set in onBindViewHolder.
        final TI item = (TI) v.getTag();

        item.onClick();
		
		/*
		 * Notity adapter on change data
		 */
        if (item.isGroup()) {
            // A group click changes its children's visibility, so the row list has to be rebuilt
            // before the notify.
            refreshVisibleItems();
            notifyDataSetChanged();
        }

        // Passes the item's flat tree index, not its adapter position, even though the parameter
        // is named position.
        onItemClick(v, item, item.getIndex());

        if (onItemClickListner != null) {
            onItemClickListner.onItemClick(v, item);
        }
    }

    protected abstract void onItemClick(View v, TI item, int position);

    /**
     * Rebuilds the visible items list from the filtered items.
     */
    private void refreshVisibleItems() {
        mVisibleListItems.clear();
        // Walks the filtered list so the visible rows keep tree order.
        for (TI item : mLinearFiltredListItems) {
            if (item.isVisible()) {
                mVisibleListItems.add(item);
            }
        }
    }

    /**
     * Set items
     *
     * @param list
     */
    public void setItems(Collection<TI> list) {
        mListAllItems.clear();
        mListAllItems.addAll(list);

        mLinearFiltredListItems.clear();
        // Roots get a null parent.
        indexedItems(list, null);

        // TreeItemFilter copies this list into its own set, so the clear in publishFilterResults
        // does not touch the filter's source.
        mFilter = new TreeItemFilter<TI>(mLinearFiltredListItems) {
            @Override
            protected void publishFilterResults(TreeSet<TI> result) {
                mLinearFiltredListItems.clear();
                if (result != null) {
                    mLinearFiltredListItems.addAll(result);
                }
                refreshVisibleItems();
                notifyDataSetChanged();
            }
        };

        refreshVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * Помещаем на текущее лист\текст с добавлением вложенности
     */
    @SuppressWarnings("unchecked")
    private void indexedItems(Collection<?> list, TI parent) {
        if (list != null) {
            for (ITreeListItem item : (Collection<ITreeListItem>) list) {
                // The index is the list size before adding. For roots A(group: B, C) and D, the
                // indexes are A=0, B=1, C=2, D=3, and B and C get parent A.
                item.setIndex(mLinearFiltredListItems.size());
                item.setParent(parent);

                mLinearFiltredListItems.add((TI) item);

                // Only groups are descended into, so children of a non-group item are left
                // unindexed.
                if (item.isGroup()) {
                    indexedItems(item.getChilds(), (TI) item);
                }
            }
        }
    }

    protected List<TI> getLinearListAllItems() {
        // Built fresh from the roots and descends into any item with children, so it can hold
        // items that the indexed list leaves out.
        return TreeItemUtils.getLinearList(mListAllItems);
    }

    /**
     * @return Lineared items list after filtered rules
     */
    protected List<TI> getLinearFiltredListItems() {
        // Returns the adapter's own list, which the next filter result overwrites.
        return mLinearFiltredListItems;
    }

    /**
     * Optional; a null listener is skipped on click.
     */
    OnItemClickListner onItemClickListner;

    public OnItemClickListner getOnItemClickListner() {
        return onItemClickListner;
    }

    public void setOnItemClickListner(OnItemClickListner listner) {
        onItemClickListner = listner;
    }

    public interface OnItemClickListner {
        public void onItemClick(View v, ITreeListItem item);
    }

}
