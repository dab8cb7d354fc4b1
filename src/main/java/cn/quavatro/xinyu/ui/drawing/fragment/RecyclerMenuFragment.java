/*
 * List menu that loads pages through a presenter and shows them in a recycler view with a footer
 * row for loading, end and error states. The adapter holds a "data" section and a "footer"
 * section; the load callbacks replace or append data and update the footer. A scroll listener
 * requests the next page when the list nears its end, guarded by two flags that the callbacks
 * reset: one blocks while a request runs, the other blocks once no more data is expected or an
 * error occurred. Item taps and long presses go to the listener under the command plus "click" or
 * "longClick".
 */
package cn.quavatro.xinyu.ui.drawing.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.DescInfoBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.base.widget.loading.LoadingConfig;
import cn.quavatro.base.widget.loading.LoadingLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.CustomRecyclerView;
import cn.quavatro.xinyu.module.bean.other.FooterBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerMenuFragment extends TitleMenuFragment implements DataLoaderInterfaceView, LoadingLayout.OnReloadListener, CustomRecyclerView.OnItemClickListener {

    /**
     * One footer object is reused for all states; its status decides whether the row is shown, as
     * setFooterStatus describes.
     */
    private final FooterBean mFooterBean = new FooterBean();
    private BaseDataLoaderPresenter mDataLoaderPresenter;
    private LoadScrollManage mLoadScrollManage;
    private GodRecyclerAdapter mAdapter;
    private CustomRecyclerView mCustomRecyclerView;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mDataLoaderPresenter = getDataLoaderPresenter();
        // setFooterStatus later treats the last adapter item as the footer, so the footer section
        // must stay at the end.
        mAdapter = new GodRecyclerAdapter(getContext(), this, "data", "footer");
        // 设置初始化footer数据
        mFooterBean.set(1, "");
        mAdapter.getDatas("footer").add(mFooterBean);
        // 初始化adapter配置
        onInitRecyclerAdapter(mAdapter);
        // 设置默认的footer
        mAdapter.addItemContentView(9);
        onInitRecyclerView(mCustomRecyclerView = rootView.findViewById(R.id.recyclerView), mAdapter);
        // Drops any listener from an earlier initView so that only the new one triggers page
        // loads.
        if (mLoadScrollManage != null) {
            mCustomRecyclerView.removeOnScrollListener(mLoadScrollManage);
        }
        mLoadScrollManage = new LoadScrollManage(this);
        mCustomRecyclerView.addOnScrollListener(mLoadScrollManage);
        mCustomRecyclerView.setOnItemClickListener(this);
        mCustomRecyclerView.setAdapter(mAdapter);
    }


    // 设置footer数据
    protected void setFooterStatus(int status, String msg) {
        // Status 0 and 2 remove the footer row when present; any other status adds it when absent
        // or refreshes the last item in place. Example: a first load with hasMore false sets
        // status 2 and the footer row disappears.
        mFooterBean.set(status, msg);
        if (mAdapter != null) {
            int itemCount = mAdapter.getItemCount();
            ArrayList<BaseBean> footer = mAdapter.getDatas("footer");
            if (status == 0 || status == 2) {
                if (footer.size() > 0) {
                    mAdapter.removeItem(itemCount - 1, true);
                }
            } else {
                if (footer.size() < 1) {
                    mAdapter.appendItem("footer", mFooterBean, true);
                } else {
                    mAdapter.notifyItemChanged(itemCount - 1);
                }
            }
        }
    }

    protected abstract void onInitRecyclerView(RecyclerView recyclerView, GodRecyclerAdapter adapter);

    protected abstract void onInitRecyclerAdapter(GodRecyclerAdapter adapter);


    @Override
    public boolean initViewDescInfo(String name, DescInfoBean descInfo) {
        return false;
    }

    @Override//设置点击按钮参数返回
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
        // The command reads, for example, "brush_click" when this menu's cmd is "brush", or just
        // "click" when cmd is empty, as built by getCmd.
        sendMenuDataChange(getCmd() + "click", mAdapter.getItem(pos));
    }

    @Override
    public void onLongClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
        sendMenuDataChange(getCmd() + "longClick", mAdapter.getItem(pos));
    }

    @Override
    public void onReload(View view) {
        if (mAdapter == null) {
            return;
        }
        // A non-null view, or a list with fewer than two items such as only the footer, restarts
        // from the first page; otherwise the next page is loaded.
        if ((view != null || mAdapter.getItemCount() < 2)) {
            setFooterStatus(1, "");
            if (mLoadScrollManage != null) {
                mLoadScrollManage.setLoadData(true);
            }
            if (mDataLoaderPresenter != null) {
                mDataLoaderPresenter.loadFirstData(getDataPath(), true, getDataCacheMode(), getDataOrder(), getDataParams());
            }
        } else {
            onLoadData();
        }
    }

    public void onLoadData() {
        setFooterStatus(1, "");
        if (mLoadScrollManage != null) {
            mLoadScrollManage.setLoadData(true);
        }
        if (mDataLoaderPresenter != null) {
            mDataLoaderPresenter.loadNetData();
        }
    }

    @Override
    public boolean loadDataCompleted(String path, boolean first, boolean hasMore, List<BaseBean> data, List<BaseBean> topData) {
        if (mAdapter == null) {
            return false;
        }
        // An empty first load goes to loadNotData, while later pages are handled here even when
        // they bring nothing.
        if (!first || ((data != null && data.size() >= 1) || (topData != null && topData.size() >= 1))) {
            // When more data is expected the footer stays in loading status 1; otherwise status 2
            // removes it.
            setFooterStatus(hasMore ? 1 : 2, "");
            if (first) {
                // A first page replaces the existing items, and its top items are placed before
                // the regular ones.
                mAdapter.getDatas("data").clear();
            }
            if (first && (topData != null && topData.size() > 0)) {
                mAdapter.appendItems("data", topData, true);
            }
            if (data != null && data.size() > 0) {
                mAdapter.appendItems("data", data, true);
            }
            // 首次加载后重新布局，以便通过onScroll检查是否需要继续加载
            if(first){
                mCustomRecyclerView.requestLayout();
            }
            mLoadScrollManage.setLoadData(false);
            // The scroll trigger is re-armed only when more data is expected; otherwise it stays
            // off until a later completion with more data.
            mLoadScrollManage.setBeforeLoad(!hasMore);
        } else {//数据为空
            return loadNotData(path, first);
        }
        return true;
    }

    @Override
    public boolean loadDataError(String path, boolean first, int code, String error) {
        if (mAdapter == null) {
            return false;
        }
        // Status 3 shows the error text in the footer; a failed first load also empties the list.
        setFooterStatus(3, error);
        if (first) {
            mAdapter.getDatas("data").clear();
            mAdapter.notifyDataSetChanged();
        }
        mLoadScrollManage.setLoadData(false);
        // Automatic paging stops after an error, so further loads come through onReload.
        mLoadScrollManage.setBeforeLoad(true);
        return true;
    }

    @Override
    public boolean loadNotData(String path, boolean first) {
        if (mAdapter == null) {
            return false;
        }
        if (first) {// first refresh
            // An empty first load shows a status 3 footer with a no-data message and clears the
            // list, whereas an empty later page only removes the footer.
            setFooterStatus(3, "没有发现数据信息!");
            mAdapter.getDatas("data").clear();
            mAdapter.notifyDataSetChanged();
        } else {
            setFooterStatus(0, "");
        }
        mLoadScrollManage.setLoadData(false);
        mLoadScrollManage.setBeforeLoad(true);
        return true;
    }


    @Override
    public void onDestroy() {
        if (mLoadScrollManage != null) {
            // The recycler view is looked up from the kept root so the scroll listener can be
            // detached before it is dropped.
            RecyclerView view = getRootView().findViewById(R.id.recyclerView);
            view.removeOnScrollListener(mLoadScrollManage);
            mLoadScrollManage = null;
        }
        if (mAdapter != null) {
            mAdapter.exit();
            mAdapter = null;
        }

        super.onDestroy();
    }

    /**
     * 这里是上拉加载更多
     */
    static class LoadScrollManage extends RecyclerView.OnScrollListener {
        /**
         * The fragment is held weakly so the listener attached to the view does not keep the
         * fragment alive.
         */
        private final WeakReference<RecyclerMenuFragment> reference;
        /**
         * Trigger distance of 200 dp converted to pixels for the current screen.
         */
        private final int mBeforeLoadSpace;
        private boolean mIsLoadData = false; // is loading data
        /**
         * Set when a page request fires so that further scrolls do not repeat it; the load
         * callbacks clear it when another page may follow.
         */
        private boolean mIsBeforeLoad = false; // is scroll to bottom

        public LoadScrollManage(RecyclerMenuFragment fragment) {
            reference = new WeakReference<>(fragment);
            mBeforeLoadSpace = SystemUtil.dip2px(ContextHolder.getContext(), 200);
        }

        public void setLoadData(boolean isLoadData) {
            this.mIsLoadData = isLoadData;
        }

        public void setBeforeLoad(boolean isBeforeLoad) {
            mIsBeforeLoad = isBeforeLoad;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (reference != null && !mIsBeforeLoad && !mIsLoadData) {
                RecyclerMenuFragment fragment = reference.get();
                if (fragment == null) {
                    return;
                }
                // Fires when the visible height plus the scroll offset comes within the trigger
                // distance of the total content height. Example: range 3000 px, extent 1500 px and
                // a 600 px distance (200 dp at density 3) trigger once the offset reaches 900 px.
                if ((recyclerView.computeVerticalScrollExtent()
                        + recyclerView.computeVerticalScrollOffset() + mBeforeLoadSpace)
                        >= recyclerView.computeVerticalScrollRange()) {
                    // The flag is set before the call so scroll events during the request do not
                    // start another load.
                    mIsBeforeLoad = true;
                    fragment.onLoadData();
                }
            }
        }
    }


    /**
     * This path and the cache mode, order and params below are what onReload passes to
     * loadFirstData.
     */
    protected String getDataPath() {
        return "data";
    }

    protected int getDataCacheMode() {
        return 0;
    }

    protected int getDataOrder() {
        return 0;
    }

    protected String getDataParams() {
        return null;
    }


    protected LoadingConfig getLoadingViewConfig() {
        LoadingConfig loadingConfig = new LoadingConfig();
        loadingConfig.setAllPageBackgroundColor(R.color.windowBackground);
        loadingConfig.setLoadingBackgroundColor(R.color.windowBackground);
        loadingConfig.setErrorImage(R.mipmap.ic_error);
        loadingConfig.setEmptyImage(R.mipmap.empty);
        return loadingConfig;
    }

    protected abstract BaseDataLoaderPresenter getDataLoaderPresenter();


    @Override
    protected String getCmd() {
        // A non-empty cmd gets an underscore so item commands read like cmd_click; an empty cmd
        // yields "" and a plain "click".
        return TextUtils.isEmpty(super.getCmd()) ? "" : super.getCmd() + "_";
    }

    protected GodRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_recycler_view;
    }
}
