// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout 1.x): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Container around scrolling content, laid out like a FrameLayout, with no header, footer or
 * animation. A downward drag while the content under the finger is at its top starts a refresh; an
 * upward drag while it is at its end starts loading more (when enabled and a listener is set). Each
 * stays in progress until its finish call, and one drag starts at most one of them.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    /** The content the current drag scrolls. */
    private View dragTarget;
    /** Where the pull of the current drag is measured from. */
    private float pullStartY;
    private boolean dragHandled;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    /**
     * false turns the pull-down gesture off.
     */
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /**
     * false turns loading more off.
     */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    /**
     * Ends the refresh in progress; success only matters to an indicator, which this has none of.
     */
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    /**
     * Ends the loading in progress; success only matters to an indicator, which this has none of.
     */
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    /**
     * Starts a refresh without a gesture; false when one is already in progress or no listener is
     * set.
     */
    public boolean autoRefresh() {
        if (refreshing || onRefreshListener == null) {
            return false;
        }
        refreshing = true;
        // A refresh replaces whatever a pending load would have appended.
        loadingMore = false;
        onRefreshListener.onRefresh(this);
        return true;
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !enableLoadMore || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        onLoadMoreListener.onLoadMore(this);
    }

    /**
     * Watches every drag, also when the content has asked not to be intercepted; the events still
     * go on to the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragTarget = findDragTarget(event.getX(), event.getY());
                pullStartY = event.getY();
                dragHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragHandled || dragTarget == null) {
                    break;
                }
                float dy = event.getY() - pullStartY;
                // While the content can still scroll in the drag's direction the pull starts over.
                if (dragTarget.canScrollVertically(dy > 0 ? -1 : 1)) {
                    pullStartY = event.getY();
                } else if (dy > touchSlop) {
                    dragHandled = true;
                    if (enableRefresh) {
                        autoRefresh();
                    }
                } else if (dy < -touchSlop) {
                    dragHandled = true;
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes the drag when no child does, so that content which cannot scroll can still be pulled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The innermost view under the point that can scroll vertically, else the first child.
     */
    private View findDragTarget(float x, float y) {
        View target = getChildCount() > 0 ? getChildAt(0) : null;
        View view = this;
        while (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View hit = null;
            for (int i = group.getChildCount() - 1; i >= 0 && hit == null; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft();
                float childY = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight()) {
                    hit = child;
                    x = childX;
                    y = childY;
                }
            }
            if (hit != null && (hit.canScrollVertically(1) || hit.canScrollVertically(-1))) {
                target = hit;
            }
            view = hit;
        }
        return target;
    }
}
