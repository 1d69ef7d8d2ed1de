package com.selsaza.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder that finds the row's views by id once and keeps them.
 */
public class _ViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row view.
     */
    public final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public _ViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    /**
     * The row's view with this id, or null when the row has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (V) view;
    }
}
