/*
 * Holds mutable list-view settings, with refresh, load-more and back-to-top enabled and a single
 * span by default.
 */
package cn.quavatro.base.module.refresh.bean;

import cn.quavatro.base.bean.common.BaseBean;

public class RefreshViewConfig {
    public boolean enableRefresh = true;
    public boolean enableLoadMore = true;
    public boolean showBackTop = true;
    public int spanCount = 1;
    public int spanType = 1;
    public boolean openAd = false;
    public BaseBean noDataObj;
    public BaseBean dataEmptyObj;
    public int[] cells;
}
