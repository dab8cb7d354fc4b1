// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.constant.RefreshState.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    Refreshing,
    /**
     * The library also has other states, such as ReleaseToRefresh and RefreshFinish.
     */
    Loading
}
