/*
 * ScrollView that passes each scroll change to one listener, with the new and old scroll offsets.
 * The listener can be replaced or cleared at any time, and with none set, scrolling works as in a
 * plain ScrollView.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener.
 */
public class _ScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public _ScrollView(Context context) {
        super(context);
    }

    public _ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null stops the reports.
     */
    public void _setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView handling runs first, so the listener hears of a change the view has
        // already applied.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
