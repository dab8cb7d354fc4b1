/*
 * Callbacks for pull-to-refresh and load-more events, each receiving the RefreshLayout involved.
 */
package cn.quavatro.base.module.refresh;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DataViewLoadListener {
    void onRefresh(RefreshLayout refreshLayout);
    void onLoadMore(RefreshLayout refreshLayout);
}
