package com.selsaza.core.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter with one page per item, each inflated from one layout and bound by
 * bindViewHolder.
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {
    private final int layoutId;
    private final ArrayList<T> listData = new ArrayList<>();

    /**
     * @param list the items (copied), may be null
     */
    public _BasePagerAdapter(int layoutId, List<? extends T> list) {
        this.layoutId = layoutId;
        if (list != null) {
            listData.addAll(list);
        }
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T t);

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        bindViewHolder(new _ViewsHolder(view), position, listData.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Page holder that finds the page's views by id once and keeps them, as a row's holder does.
     */
    public static class _ViewsHolder extends _ViewHolder {
        public _ViewsHolder(View rootView) {
            super(rootView);
        }
    }
}
