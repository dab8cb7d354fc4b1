/*
 * Configures the data-view fragment from a DataViewBean in the "data" argument, falling back to a
 * default bean when the argument is missing or fails isValid. The chosen bean drives the refresh
 * and loading configs, the data path and the cache mode.
 */
package cn.quavatro.base.module.dataview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.quavatro.base.bean.common.NoDataBean;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.presenter.DataLoaderPresenter;
import cn.quavatro.base.module.dataview.bean.DataViewBean;
import cn.quavatro.base.module.refresh.bean.RefreshViewConfig;
import cn.quavatro.base.widget.loading.LoadingConfig;

public class DataViewFragment extends BaseDataViewFragment {

    protected DataViewBean mDataViewBean;

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // 获取 data view
        mDataViewBean = this.getDataViewBean();
        // The bean is resolved before super.initView, which builds the holder and calls the config
        // getters; with the default getDefaultDataView the field is never null afterwards.
        if (mDataViewBean == null || !mDataViewBean.isValid()){
            mDataViewBean = getDefaultDataView();
        }
        super.initView(container, savedInstanceState);
    }

    protected DataViewBean getDataViewBean(){
        try{
            // Null arguments throw NullPointerException and a wrong type throws
            // ClassCastException; both are caught and become null, which selects the default bean.
            return (DataViewBean)getArguments().getSerializable("data");
        }catch (Exception e){
            return null;
        }
    }

    protected DataViewBean getDefaultDataView(){
        // An empty bean is the fallback, and subclasses can override this to supply their own path
        // and cells.
        return new DataViewBean();
    }

    @Override
    protected RefreshViewConfig getRefreshViewConfig() {
        // This null check and the ones below matter only if getDefaultDataView is overridden to
        // return null, or if a getter is called before initView.
        if (this.mDataViewBean == null){
            return super.getRefreshViewConfig();
        }
        RefreshViewConfig config = new RefreshViewConfig();
        // 可用类别 列表
        config.cells = mDataViewBean.getCellIds();
        // 加载更多
        config.enableLoadMore = mDataViewBean.isEnableReload();
        // 下拉刷新
        config.enableRefresh = mDataViewBean.isEnableRefresh();
        // 每行，每列
        config.spanCount = mDataViewBean.getSpan();
        // 列表 配置
        config.spanType = mDataViewBean.getSpanType();
        // 回到顶部
        config.showBackTop = mDataViewBean.isTop();
        // 空数据提醒
        if (!TextUtils.isEmpty(mDataViewBean.getNodataText())){
            config.noDataObj = new NoDataBean(mDataViewBean.getNodataText());
        }
        return config;
    }

    @Override
    protected LoadingConfig getLoadingViewConfig() {
        if (this.mDataViewBean == null){
            return super.getLoadingViewConfig();
        }
        LoadingConfig config = new LoadingConfig();
        // The empty text is applied only when the bean has one; otherwise LoadingConfig keeps its
        // default.
        if (!TextUtils.isEmpty(mDataViewBean.getEmptyText())){
            config.setEmptyText(mDataViewBean.getEmptyText());
        }
        return config;
    }

    @Override
    protected String getDataPath() {
        return this.mDataViewBean == null ? null : this.mDataViewBean.getPath();
    }
    /**
     * 参数API定义，cacheMode 数据缓存模式
     * */
    @Override
    protected int getDataCacheMode() {
        return this.mDataViewBean == null ? 1 : this.mDataViewBean.getCacheMode();
    }

    @Override
    protected BaseDataLoaderPresenter getPresenter() {
        return new DataLoaderPresenter<>(this);
    }
}
