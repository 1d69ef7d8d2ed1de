package com.selsaza.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over an ArrayList of items (null items allowed). Every row is inflated from
 * getLayoutResource(viewType) and bound by bindViewHolder. When the list is empty and an empty
 * layout is given, one row of that layout is shown instead and bound by onBindEmptyViewHolder.
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {
    /**
     * View type of the row shown for an empty list; apart from any type __getItemViewType gives.
     */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private final ArrayList<T> listData = new ArrayList<>();
    private final int layoutId;
    private int emptyLayoutId;

    public _BaseRecyclerAdapter() {
        this(0, null);
    }

    public _BaseRecyclerAdapter(int layoutId) {
        this(layoutId, null);
    }

    public _BaseRecyclerAdapter(List<? extends T> list) {
        this(0, list);
    }

    /**
     * @param layoutId the row layout, unless getLayoutResource is overridden
     * @param list     the first items (copied), may be null
     */
    public _BaseRecyclerAdapter(int layoutId, List<? extends T> list) {
        this.layoutId = layoutId;
        if (list != null) {
            listData.addAll(list);
        }
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T t);

    /**
     * Binds the row shown for an empty list. Does nothing by default.
     */
    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    /**
     * The layout of the row shown for an empty list; 0 shows no such row.
     */
    public int getEmptyLayoutResource() {
        return emptyLayoutId;
    }

    public void _setEmptyLayout(int layoutRes) {
        emptyLayoutId = layoutRes;
        notifyDataSetChanged();
    }

    /**
     * The layout of the rows of this view type; by default the constructor's layout.
     */
    public int getLayoutResource(int viewType) {
        return layoutId;
    }

    /**
     * The view type of the item at position; 0 by default.
     */
    public int __getItemViewType(int position) {
        return 0;
    }

    private boolean isShowingEmpty() {
        return listData.isEmpty() && getEmptyLayoutResource() != 0;
    }

    @Override
    public int getItemCount() {
        return isShowingEmpty() ? 1 : listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowingEmpty() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new _ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyViewHolder(holder);
        } else {
            bindViewHolder(holder, position, getItem(position));
        }
    }

    /**
     * The item at position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < listData.size() ? listData.get(position) : null;
    }

    /**
     * The backing list itself (an ArrayList).
     */
    public List<T> getListData() {
        return listData;
    }

    /**
     * Replaces all items; null leaves the list empty.
     */
    public void _setItemToUpdate(List<? extends T> list) {
        listData.clear();
        if (list != null) {
            listData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the items; null appends nothing.
     */
    public void _addItemToUpdate(List<? extends T> list) {
        if (list != null) {
            listData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int position, T item) {
        listData.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to item (which may be null).
     */
    public void _removeItemToUpdate(T item) {
        listData.remove(item);
        notifyDataSetChanged();
    }

    public void _clearItemToUpdate() {
        listData.clear();
        notifyDataSetChanged();
    }
}
