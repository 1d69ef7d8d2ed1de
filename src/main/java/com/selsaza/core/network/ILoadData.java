package com.selsaza.core.network;

/**
 * A loader whose requests can be repeated and paged, as driven by
 * {@link com.selsaza.core.refresh.SimpleRefreshListener}.
 */
public interface ILoadData<API, T> {

    /**
     * Repeats the last request: true asks again for the first page, false for the next page.
     */
    void _reLoadData(boolean isRefresh);

    /**
     * True while a request is in flight.
     */
    boolean _isLoading();

    /**
     * True when the last page loaded says another page follows.
     */
    boolean hasMoreData();
}
