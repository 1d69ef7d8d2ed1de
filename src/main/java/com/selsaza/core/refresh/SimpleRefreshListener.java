/*
 * Connects a loader to the SmartRefreshLayout found above a RecyclerView. Pull and load-more
 * gestures call the loader's _reLoadData, and the loader's callbacks fill the adapter and end the
 * layout's refresh or load-more animation. The request's isRefresh flag decides both whether rows
 * are replaced or appended and which animation is finished. Without such an ancestor, no gestures
 * are wired and only the rows are updated.
 */
package com.selsaza.core.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.ILoadData;
import com.selsaza.core.network.OnHttpLoadingListener;

import java.util.List;

/**
 * Feeds the pages of a loader into a RecyclerView whose adapter (a _BaseRecyclerAdapter, set
 * before this listener) shows the rows: a first page or refresh replaces the rows, a next page is
 * appended. Pull-to-refresh and load-more come from the SmartRefreshLayout around the
 * RecyclerView.
 */
public class SimpleRefreshListener<API, T> implements OnHttpLoadingListener<API, IHttpResult<T>> {
    private final RecyclerView recyclerView;
    private final ILoadData<API, T> loader;
    private final SmartRefreshLayout refreshLayout;

    public SimpleRefreshListener(RecyclerView recyclerView, ILoadData<API, T> loader) {
        this.recyclerView = recyclerView;
        this.loader = loader;
        // Looked up once here, so the RecyclerView must already sit inside its refresh layout when
        // this listener is built.
        refreshLayout = findRefreshLayout(recyclerView);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout layout) {
                    refresh();
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    loadMore();
                }
            });
        }
    }

    /**
     * false turns pull-to-refresh off.
     */
    public void setCanRefresh(boolean canRefresh) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(canRefresh);
        }
    }

    private static SmartRefreshLayout findRefreshLayout(RecyclerView recyclerView) {
        // Walks up from the direct parent and takes the nearest SmartRefreshLayout.
        for (ViewParent parent = recyclerView.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SmartRefreshLayout) {
                return (SmartRefreshLayout) parent;
            }
        }
        return null;
    }

    /**
     * A refresh asked for while a request runs is dropped; that request's answer fills the list.
     */
    private void refresh() {
        // Only reached through the listener set in the constructor, so refreshLayout is not null
        // here.
        if (loader._isLoading()) {
            refreshLayout.finishRefresh();
        } else {
            loader._reLoadData(true);
        }
    }

    private void loadMore() {
        // Asks for the next page only when idle and the last page said more follow. Otherwise the
        // load-more animation is ended at once instead of waiting for a callback that will not
        // come.
        if (!loader._isLoading() && loader.hasMoreData()) {
            loader._reLoadData(false);
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onLoadStart(API api, HttpRequest request) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadComplete(API api, HttpRequest request, IHttpResult<T> result) {
        Object data = result == null ? null : result.getData();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Rows change only for paged data shown by a _BaseRecyclerAdapter. Other data leaves them
        // untouched, but the animation is still finished below.
        if (data instanceof IPageData && adapter instanceof _BaseRecyclerAdapter) {
            // The element type is unknown here, hence the unchecked casts to Object.
            List<Object> list = ((IPageData<Object>) data).getListData();
            _BaseRecyclerAdapter<Object> rows = (_BaseRecyclerAdapter<Object>) adapter;
            if (request.isRefresh()) {
                rows._setItemToUpdate(list);
            } else {
                rows._addItemToUpdate(list);
            }
        }
        if (refreshLayout != null) {
            if (request.isRefresh()) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void onLoadError(API api, HttpRequest request, IHttpResult<T> result, boolean isHttpError, String error_message) {
        if (refreshLayout != null) {
            if (request.isRefresh()) {
                // false marks the refresh or load-more as failed, and rows from earlier pages
                // stay.
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
            }
        }
    }
}
