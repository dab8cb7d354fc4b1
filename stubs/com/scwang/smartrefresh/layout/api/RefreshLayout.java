// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout: what listeners may do with
// the layout that called them.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    RefreshState getState();
}
