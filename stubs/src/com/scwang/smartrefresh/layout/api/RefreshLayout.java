// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout 1.x): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {

    /**
     * Ends the refresh in progress.
     */
    RefreshLayout finishRefresh();
}
