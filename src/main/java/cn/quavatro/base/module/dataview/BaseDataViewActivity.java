/*
 * Provides a base activity that shows a refreshable data list. onCreate builds a RefreshViewHolder
 * around the activity. The holder's pull-to-refresh and load-more events reach onRefresh and
 * onLoadMore, which ask the presenter for data, and the presenter's results return through the
 * load callbacks to the holder. Subclasses supply the data path and may override the layout,
 * configs and request parameters.
 */
package cn.quavatro.base.module.dataview;

import android.os.Bundle;

import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.DescInfoBean;
import cn.quavatro.base.core.ui.mvp.BaseMVPActivity;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;
import cn.quavatro.base.module.refresh.DataViewLoadListener;
import cn.quavatro.base.module.refresh.RefreshViewHolder;
import cn.quavatro.base.module.refresh.bean.RefreshViewConfig;
import cn.quavatro.base.widget.loading.LoadingConfig;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

// 默认加载activity
public abstract class BaseDataViewActivity extends BaseMVPActivity<BaseDataLoaderPresenter> implements DataLoaderInterfaceView, DataViewLoadListener {

    // 数据加载，视图显示
    protected RefreshViewHolder mRefreshViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // If no presenter exists after super.onCreate, the activity closes before any holder is
        // built, so no load can start.
        if(mPresenter == null){
            finish();
            return;
        }
        initRefreshView(savedInstanceState);
    }

    /**
     * The config getters are called only here, so any field they read must be set before this
     * runs; later changes to those fields do not rebuild the holder.
     */
    protected void initRefreshView(Bundle savedInstanceState){
        this.mRefreshViewHolder = new RefreshViewHolder(
                this,
                this,
                getRefreshViewConfig(),
                getLoadingViewConfig(),
                this
        );
    }

    @Override
    protected void onDestroy() {
        // 退出
        if (mRefreshViewHolder != null){
            // Exiting and clearing the holder makes any later load callback return false instead
            // of touching a destroyed view.
            mRefreshViewHolder.exit();
            mRefreshViewHolder = null;
        }
        super.onDestroy();
    }

    /****************** 布局定义及相关初始化 ************************/
    protected int getLayoutId() {
        return R.layout.item_list_refresh_view;
    }

    /******************* 动态权限，相关处理 **************************/
    @Override
    protected void onInitPermissionData() {
        if (null != this.mRefreshViewHolder){
            // After permissions are set up, the list is loaded again through the holder; nothing
            // happens if onCreate finished early and never built one.
            mRefreshViewHolder.onReload(null);
        }
    }

    /*********** view desc 接口覆盖 ***************/
    @Override
    public boolean initViewDescInfo(String key, DescInfoBean result) {
        return false;
    }

    // =========== 视图数据处理 ==========
    @Override
    public boolean loadDataCompleted(String cacheKey, boolean first, boolean more, List<BaseBean> beans, List<BaseBean> topData) {
        // Each load callback forwards to the holder without the cache key and returns the holder's
        // result, or false when there is no holder.
        if (mRefreshViewHolder != null){
            return mRefreshViewHolder.loadDataCompleted(first, more, beans, topData);
        }
        return false;
    }

    @Override
    public boolean loadDataError(String cacheKey, boolean first, int code, String desc) {
        if (mRefreshViewHolder != null){
            return mRefreshViewHolder.loadDataError(first, code, desc);
        }
        return false;
    }

    @Override
    public boolean loadNotData(String cacheKey, boolean first) {
        if (mRefreshViewHolder != null){
            return mRefreshViewHolder.loadNotData(first);
        }
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (mPresenter != null){
            // A refresh always restarts from the first page using the overridable getters; with
            // the defaults the presenter receives cache mode 1, order 0, full load true and empty
            // extra parameters.
            mPresenter.loadFirstData(
                    getDataPath(),
                    this.getDataLoadFull(refreshLayout),
                    this.getDataCacheMode(),
                    getDataOrder(),
                    getDataParams()
            );
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (mPresenter != null){
            // Load more only asks the presenter for its next network page; no path or parameters
            // are passed again here.
            mPresenter.loadNetData();
        }
    }

    /**
     * 列表 刷新配置
     */
    protected RefreshViewConfig getRefreshViewConfig() { return new RefreshViewConfig(); }

    protected LoadingConfig getLoadingViewConfig(){ return new LoadingConfig(); }

    /**
     * 数据加载 路径 配置
     */
    protected abstract String getDataPath();

    /**
     * 参数API定义，cacheMode 数据缓存模式
     * */
    protected int getDataCacheMode(){ return 1; }

    protected boolean getDataLoadFull(RefreshLayout refreshLayout) { return true; }
    /**
     * 参数API定义，order 加载排序
     * */
    protected int getDataOrder(){return 0;}
    /**
     * 参数API定义，附加请求参数
     * */
    protected String getDataParams(){ return "";}
}
