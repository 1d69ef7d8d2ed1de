// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout 1.x): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when a refresh starts (pull-down gesture or autoRefresh).
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
