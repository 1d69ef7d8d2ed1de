/*
 * ViewPager that lets the user swipe past the last page to the first and back. It wraps the given
 * adapter in a LoopAdapter that repeats two or more pages LOOPS times, then jumps to the middle
 * copy. Positions go through realPosition (modulo the real count) before they reach the wrapped
 * adapter or any listener added here. Listeners are wrapped the same way, and the map lets removal
 * find the wrapper.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that loops: with two or more pages it repeats the adapter's pages many times and starts
 * in the middle, so it can be swiped past the last page to the first and back. The adapter and the
 * page change listeners only ever see real positions (0 until the adapter's count).
 */
public class _LooperViewPager extends ViewPager {
    /**
     * With 3 pages the pager holds 300 positions and starts at 150, which is real page 0, with 150
     * pages to swipe each way.
     */
    private static final int LOOPS = 100;

    /**
     * Keyed by the caller's listener, so removeOnPageChangeListener can find the wrapper that was
     * actually registered.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();
    private LoopAdapter loopAdapter;

    public _LooperViewPager(Context context) {
        super(context);
    }

    public _LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Unregisters the old wrapper's observer, so the replaced adapter no longer drives this
        // pager.
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        // Runs after super.setAdapter, which leaves the pager at position 0, the left end with
        // nowhere to swipe back.
        toMiddle();
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener real = new RealPositionListener(listener);
        listeners.put(listener, real);
        super.addOnPageChangeListener(real);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener real = listeners.remove(listener);
        // A listener not found in the map is passed on unchanged.
        super.removeOnPageChangeListener(real != null ? real : listener);
    }

    private void toMiddle() {
        // One page is not repeated, so there is no middle to move to.
        if (loopAdapter != null && loopAdapter.realCount() > 1) {
            setCurrentItem(loopAdapter.realCount() * (LOOPS / 2), false);
        }
    }

    private int realPosition(int position) {
        return loopAdapter == null ? position : loopAdapter.realPosition(position);
    }

    private class RealPositionListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        RealPositionListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(realPosition(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Shows the wrapped adapter's pages LOOPS times over, passing it real positions.
     */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /**
         * When the wrapped adapter changes, the repeated count is recomputed and the pager
         * recentres on real page 0.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                toMiddle();
            }
        };

        /**
         * Registers the observer at construction, so release() must run before this wrapper is
         * dropped.
         */
        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        int realCount() {
            return adapter.getCount();
        }

        int realPosition(int position) {
            int count = adapter.getCount();
            // An empty adapter would divide by zero, so positions pass through unchanged.
            return count == 0 ? position : position % count;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // Zero or one page is shown as is; repeating a single page would only let the user
            // swipe onto copies of it.
            return count > 1 ? count * LOOPS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, realPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        /**
         * The wrapped adapter's positions differ from the looped ones, so only POSITION_NONE is
         * kept and any other answer becomes POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, realPosition(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }
}
