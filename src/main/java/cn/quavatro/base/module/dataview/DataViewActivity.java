/*
 * Drives the data-view activity from a DataViewBean passed in the "data" extra. The bean is read
 * before the holder is built, and its values feed the refresh and loading configs, the data path
 * and the cache mode. A later intent can replace the bean and trigger a reload, and start builds
 * the launching intent.
 */
package cn.quavatro.base.module.dataview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.base.bean.common.NoDataBean;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.presenter.DataLoaderPresenter;
import cn.quavatro.base.module.dataview.bean.DataViewBean;
import cn.quavatro.base.module.refresh.bean.RefreshViewConfig;
import cn.quavatro.base.widget.loading.LoadingConfig;

public class DataViewActivity extends BaseDataViewActivity {

    // 视图数据 配置定义
    protected DataViewBean mDataViewBean;

    @Override
    protected void initRefreshView(Bundle savedInstanceState) {
        // The bean must be read before calling super, because super builds the holder and calls
        // the config getters, which read mDataViewBean.
        mDataViewBean  = this.getDataViewBean(getIntent());
        // 数据不完整，不执行view加载，直接结束
        if (this.mDataViewBean == null){
            finish();
            return;
        }
        super.initRefreshView(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent without data keeps the current mDataViewBean and skips the reload.
        DataViewBean bean = this.getDataViewBean(intent);
        // 数据不完整，不执行view加载
        if (bean == null){
            return;
        }
        this.mDataViewBean  = bean;
        //重新加载
        if (this.mRefreshViewHolder != null){
            // Only the bean is replaced before the reload. The holder keeps the configs built from
            // the previous bean, while the path and cache mode getters return the new values.
            mRefreshViewHolder.onReload(null);
        }
    }

    protected DataViewBean getDataViewBean(Intent intent){
        try{
            // A missing extra gives null, and an extra of another type throws ClassCastException,
            // which is caught and also yields null.
            return (DataViewBean)intent.getSerializableExtra("data");
        }catch (Exception e){
            return null;
        }
    }

    @Override
    protected RefreshViewConfig getRefreshViewConfig() {
        // This getter and the ones below fall back to the base defaults when no bean is set.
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
        // Only a non-empty text replaces the LoadingConfig default.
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
        // Builds a DataLoaderPresenter with this activity as its view.
        return new DataLoaderPresenter<>(this);
    }

    public static void start(Context sender, Class<? extends DataViewActivity> cls, DataViewBean data) {
        if (sender == null){
            return;
        }
        Intent intent = new Intent(sender, cls);
        intent.putExtra("data", data);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so application or service contexts get the flag added.
        if (!(sender instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        sender.startActivity(intent);
    }
}
