/*
 * Provides the fragment counterpart of the data-view activity. initView builds a RefreshViewHolder
 * over the fragment's view and then either restores it from saved state or reloads. The refresh,
 * load-more and load-result callbacks connect the holder and presenter the same way the activity
 * does. A flag that is set in onSaveInstanceState and cleared in initView and onResume decides
 * whether onDestroy releases the holder.
 */
package cn.quavatro.base.module.dataview;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.DescInfoBean;
import cn.quavatro.base.core.ui.fragment.BaseMVPFragment;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;
import cn.quavatro.base.module.refresh.DataViewLoadListener;
import cn.quavatro.base.module.refresh.RefreshViewHolder;
import cn.quavatro.base.module.refresh.bean.RefreshViewConfig;
import cn.quavatro.base.widget.loading.LoadingConfig;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

// 默认加载 Fragment，处理数据相关逻辑
public abstract class BaseDataViewFragment extends BaseMVPFragment<BaseDataLoaderPresenter> implements DataLoaderInterfaceView, DataViewLoadListener {

    // 数据加载，视图显示
    protected RefreshViewHolder mRefreshViewHolder;
    // fragment 是否已保存状态，已保存时 onDestroy 不释放视图资源
    boolean mIsSaveState = false;

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // Clearing the flag makes a newly built view count as not saved, so its holder is released
        // on destroy unless state is saved again.
        mIsSaveState = false;

        if(mPresenter == null){
            // Without a presenter no holder is built and super.initView is not called, so no
            // loading starts.
            return;
        }
        // The holder is built over mView from the base fragment, so that view must already exist
        // when initView runs.
        this.mRefreshViewHolder = new RefreshViewHolder(this, mView,
                getRefreshViewConfig(),
                getLoadingViewConfig(),
                this
        );
        // 无可恢复的保存状态时重新加载数据
        if (!this.mRefreshViewHolder.checkSavedInstanceState(savedInstanceState)){
            this.mRefreshViewHolder.onReload(null);
        }else{
            // super.initView runs only when the holder restored saved state, not after a fresh
            // reload.
            super.initView(container, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // fragment 已保存状态
        mIsSaveState = true;
        // The flag is set first, so until the fragment resumes onDestroy keeps the holder and
        // does not call exit().
        super.onSaveInstanceState(outState);
        // 保存数据状态
        if (null != mRefreshViewHolder){
            // The holder writes its data state into the same bundle after the base fragment has
            // written its own.
            mRefreshViewHolder.onSaveInstanceState(outState);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground with the same view, so the saved state no longer applies.
        mIsSaveState = false;
    }

    @Override
    public void onDestroy() {
        // The holder is released only if no state was saved since the last initView or resume.
        if (!mIsSaveState){
            if (mRefreshViewHolder != null){
                // Once the holder is released, the load callbacks return false.
                mRefreshViewHolder.exit();
                mRefreshViewHolder = null;
            }
        }
        super.onDestroy();
    }

    /****************** 布局定义及相关初始化 ************************/
    @Override
    protected int getLayoutId() {
        return R.layout.item_list_refresh_view;
    }

    /*********** view desc 接口覆盖 ***************/
    @Override
    public boolean initViewDescInfo(String key, DescInfoBean result) {
        return false;
    }

    // =========== 视图数据处理 ==========
    @Override
    public boolean loadDataCompleted(String cacheKey, boolean first, boolean isLast, List<BaseBean> beans, List<BaseBean> temp) {
        if (mRefreshViewHolder != null){
            // Forwards the result to the holder without the cache key, returning false once the
            // holder is gone or if it was never built.
            return mRefreshViewHolder.loadDataCompleted(first, isLast, beans, temp);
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
            // Pull-to-refresh reloads the first page with the current getter values; the defaults
            // send cache mode 1, order 0, full load true and empty extra parameters.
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
            // Load more asks the presenter only for the next page, with no path or parameters.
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
    protected String getDataParams(){return "";}

}
