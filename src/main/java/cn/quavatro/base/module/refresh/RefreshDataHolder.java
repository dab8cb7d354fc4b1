/*
 * Binds a loading-status layout, a SmartRefreshLayout, a RecyclerView and an optional back-to-top
 * image, each found by a fixed id in an activity or root view, and runs them together as one paged
 * list. initConfig must run after bind: it connects the refresh, load-more and reload callbacks to
 * a DataViewLoadListener, builds the GodRecyclerAdapter, picks a layout manager and only then sets
 * mInit, which every load and callback method checks first. Callers report each fetch through
 * loadData, loadNotData or loadDataError; these stop the running refresh or load-more animation,
 * switch load-more on or off, add placeholder beans and set the loading layout status. List
 * sections can be written to and read back from a Bundle, and item taps reach OnItemClickListener
 * through a gesture-based touch listener.
 */
package cn.quavatro.base.module.refresh;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.NoDataItemCell;
import cn.quavatro.base.module.refresh.bean.RefreshViewConfig;
import cn.quavatro.base.module.refresh.listener.OnRecyclerViewItemClickListener;
import cn.quavatro.base.widget.loading.LoadingConfig;
import cn.quavatro.base.widget.loading.LoadingLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RefreshDataHolder implements LoadingLayout.OnReloadListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Receives taps and long presses that the gesture listener built in setOnItemClickListener
     * resolves, passing the view holder, the adapter item at that position and the adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder view, Object item, int pos);

        void onItemLongClick(RecyclerView.ViewHolder view, Object item, int pos);
    }

    /**
     * The constructors are private, so these two factories are the only way in. Only the
     * back-to-top view is null-checked later, so the loading, refresh and recycler ids must exist
     * in the searched hierarchy.
     */
    public static RefreshDataHolder bind(Activity activity) {
        return new RefreshDataHolder(activity);
    }

    public static RefreshDataHolder bind(View root) {
        return new RefreshDataHolder(root);
    }

    protected LoadingLayout mLoadingLayout;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected ImageView mBackTopView;

    protected OnItemClickListener mOnItemClickListener;
    protected OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
    /**
     * Never null after initConfig, which substitutes a default RefreshViewConfig when none is
     * given.
     */
    protected RefreshViewConfig mRefreshDataConfig;
    /**
     * 列表适配器
     */
    protected GodRecyclerAdapter mGodRecyclerAdapter;
    /**
     * Receives every refresh and load-more request, including the refresh that onReload starts
     * with a null layout.
     */
    protected DataViewLoadListener mDataLoadListener;
    /**
     * Set to true only as the last step of initConfig; until then the load and callback methods
     * return false or do nothing.
     */
    private boolean mInit;

    /**
     * Only looks views up; nothing is wired or configured until initConfig runs.
     */
    private RefreshDataHolder(Activity activity) {
        mInit = false;
        mOnRecyclerViewItemClickListener = null;
        mLoadingLayout = activity.findViewById(R.id.loading_layout);
        mRefreshLayout = activity.findViewById(R.id.refreshLayout);
        mRecyclerView = activity.findViewById(R.id.recyclerview);
        mBackTopView = activity.findViewById(R.id.id_list_scroll_top_arraw);
    }

    private RefreshDataHolder(View root) {
        mInit = false;
        mOnRecyclerViewItemClickListener = null;
        mLoadingLayout = root.findViewById(R.id.loading_layout);
        mRefreshLayout = root.findViewById(R.id.refreshLayout);
        mRecyclerView = root.findViewById(R.id.recyclerview);
        mBackTopView = root.findViewById(R.id.id_list_scroll_top_arraw);
    }

    public boolean isInit() {
        return this.mInit;
    }

    /**
     * The object is handed to the adapter and, when it implements RefreshListener, also receives
     * onInitGodCell and onBackTopClick. The adapter must exist before getLayoutManager runs,
     * because that method calls setCheckSpan on it. Returns this so calls can be chained after
     * bind.
     */
    public RefreshDataHolder initConfig(Object object,
                                        RefreshViewConfig refreshConfig,
                                        LoadingConfig loadingConfig,
                                        DataViewLoadListener listener) {
        this.mDataLoadListener = listener;
        this.mRefreshDataConfig = refreshConfig == null ? new RefreshViewConfig() : refreshConfig;
        if (loadingConfig != null) {
            mLoadingLayout.setLoadingConfig(loadingConfig);
        }
        // The back-to-top view starts hidden whether or not the feature is on, so a layout that
        // shows it by default is still hidden here.
        if (this.mBackTopView != null) {
            this.mBackTopView.setVisibility(View.GONE);
            if (this.mRefreshDataConfig.showBackTop) {
                // 监听缓慢滑动事件
                this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        // Stays -1 for layout managers that match neither branch, and the return
                        // below then skips them. GridLayoutManager extends LinearLayoutManager, so
                        // grids take the first branch.
                        int firstVisiblePosition = -1;
                        if (layoutManager == null) {
                            return;
                        }
                        if (layoutManager instanceof LinearLayoutManager) {
                            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            // Passing null lets the library allocate one slot per span. Only the
                            // first span's position is used as the list's top.
                            int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                            if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0)
                                firstVisiblePosition = firstVisibleItemPositions[0];
                        }
                        if (firstVisiblePosition < 0) {
                            return;
                        }

                        // For example, the button is shown once the first visible position reaches
                        // 13 and hidden again at 12 or less. The tag check in
                        // updateBackTopViewStatus turns repeated calls with the same value into
                        // no-ops.
                        updateBackTopViewStatus(firstVisiblePosition > 12);
                    }
                });
                // Jumps to the top with no smooth scroll, then lets the owner react to the tap.
                this.mBackTopView.setOnClickListener(view -> {
                    mRecyclerView.scrollToPosition(0);
                    if (object instanceof RefreshListener) {
                        ((RefreshListener) object).onBackTopClick(view);
                    }
                });
            }
        }

        // The holder is its own listener for reload, refresh and load-more, so each call passes
        // the mInit guard before it reaches mDataLoadListener.
        this.mLoadingLayout.setOnReloadListener(this);
        this.mRefreshLayout.setOnRefreshListener(this);
        this.mRefreshLayout.setOnLoadMoreListener(this);
        // The config sets whether refresh and load-more start enabled. The load methods later
        // reset load-more from hasMore.
        this.mRefreshLayout.setEnableRefresh(this.mRefreshDataConfig.enableRefresh);
        this.mRefreshLayout.setEnableLoadMore(this.mRefreshDataConfig.enableLoadMore);
        // 下面的相关属性都可以通过xml属性来修改
        this.mRefreshLayout.setEnableAutoLoadMore(true); // 自动加载更多
        this.mRefreshLayout.setEnableOverScrollBounce(true); // 越界回弹
        this.mRefreshLayout.setEnableHeaderTranslationContent(false);
        this.mRefreshLayout.setEnableFooterTranslationContent(true);
        this.mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        // The adapter is built with the "headers" and "datas" sections. The load methods also
        // address a "footers" section by name.
        this.mGodRecyclerAdapter = new GodRecyclerAdapter(
                this.mRefreshLayout.getContext(),
                object,
                "headers",
                "datas");

        // The owner gets to register its cells before the config cell types and the no-data cell
        // are added.
        if (object instanceof RefreshListener) {
            ((RefreshListener) object).onInitGodCell(this.mGodRecyclerAdapter);
        }

        if (this.mRefreshDataConfig.cells != null && this.mRefreshDataConfig.cells.length > 0) {
            for (int type : this.mRefreshDataConfig.cells) {
                // Zero and negative type values in the config are skipped.
                if (type > 0) this.mGodRecyclerAdapter.addItemContentView(type);
            }
        }
        // When openAd is set, type 666 is registered as well.
        if (this.mRefreshDataConfig.openAd) {
            this.mGodRecyclerAdapter.addItemContentView(666);
        }

        // NoDataItemCell is registered in every configuration, after all other cells.
        this.mGodRecyclerAdapter.addItemContentView(NoDataItemCell.class);
        this.mRecyclerView.setLayoutManager(getLayoutManager(this.mRefreshDataConfig));
        this.mRecyclerView.setAdapter(this.mGodRecyclerAdapter);

        // Set last, so a callback that fires while the setup above is still running is ignored.
        this.mInit = true;

        return this;
    }

    /**
     * 加载失败回调
     *
     * @param view 用户定义的LoadingView
     */
    @Override
    public void onReload(View view) {
        // Shows the loading status and ends any running refresh or load-more animation before it
        // asks the listener for a fresh load with a null layout.
        if (!this.mInit) return;
        this.mLoadingLayout.setStatus(LoadingLayout.STATUS_LOADING);
        onLoadCompleted();
        this.mDataLoadListener.onRefresh(null);
    }

    /**
     * 刷新回调
     *
     * @param refreshLayout 刷新布局
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (!this.mInit) return;
        this.mDataLoadListener.onRefresh(refreshLayout);
    }

    /**
     * 加载更多回调
     *
     * @param refreshLayout 刷新布局
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!this.mInit) return;
        this.mDataLoadListener.onLoadMore(refreshLayout);
    }

    /**
     * Does nothing before init. A refresh finishes after a 500 ms delay and a load-more finishes
     * at once; in any other state no call is made.
     */
    private void onLoadCompleted() {
        if (this.mRefreshLayout != null && this.mInit) {
            if (this.mRefreshLayout.getState() == RefreshState.Refreshing) {
                this.mRefreshLayout.finishRefresh(500);
            } else if (this.mRefreshLayout.getState() == RefreshState.Loading) {
                this.mRefreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * 向列表插入数据
     *
     * @param atFirst     是否插入到列表第一位置
     * @param insertValue 插入的对象
     */
    public boolean insertDatas(boolean atFirst, @NonNull BaseBean insertValue) {
        // Returns false before init or when the value is null. Otherwise it returns true after the
        // item is added to "datas" and the whole adapter is refreshed.
        if (!this.mInit) {
            return false;
        }
        if (insertValue == null) {
            return false;
        }
        // The count covers the whole adapter, so the item checked below is the last row of any
        // section.
        int startSize = this.mGodRecyclerAdapter.getItemCount();
        // 移除掉没有数据或数据为空的标志
        if ((this.mRefreshDataConfig.dataEmptyObj != null || this.mRefreshDataConfig.noDataObj != null) && startSize > 0) {
            Object obj = this.mGodRecyclerAdapter.getItem(startSize - 1);
            if ((this.mRefreshDataConfig.noDataObj != null
                    && obj.getClass().getName().equals(this.mRefreshDataConfig.noDataObj.getClass().getName()))
                    ||
                    (this.mRefreshDataConfig.dataEmptyObj != null
                            && obj.getClass().getName().equals(this.mRefreshDataConfig.dataEmptyObj.getClass().getName()))) {
                this.mGodRecyclerAdapter.removeItem(startSize - 1, false);
            }
        }

        // Writes straight into the adapter's "datas" list and then rebinds everything with
        // notifyDataSetChanged, because no range notification is sent.
        if (atFirst) {
            this.mGodRecyclerAdapter.getDatas("datas").add(0, insertValue);
        } else {
            this.mGodRecyclerAdapter.getDatas("datas").add(insertValue);
        }
        this.mGodRecyclerAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * 本次加载无数据
     *
     * @param reset 是否重置列表
     */
    public boolean loadNotData(boolean reset) {
        // Returns false before init and true otherwise. Load-more is always turned off here, while
        // refresh goes back to its configured value.
        if (!this.mInit) {
            return false;
        }
        // 停止刷新和加载
        onLoadCompleted();
        this.mRefreshLayout.setEnableRefresh(this.mRefreshDataConfig.enableRefresh);
        this.mRefreshLayout.setEnableLoadMore(false);
        // reset clears the adapter and shows the empty status. Without reset and with a noDataObj
        // configured, a non-empty list gets that placeholder appended, but only when its last row
        // is not already an instance of the same class.
        if (reset) {
            this.mGodRecyclerAdapter.clear(true);
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_EMPTY);
        } else if (this.mRefreshDataConfig.noDataObj != null) {
            if (this.mRefreshDataConfig.noDataObj != null && this.mGodRecyclerAdapter.getItemCount() > 0) {
                this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);
                // 有数据，补上没有更多的占位内容
                Object object = this.mGodRecyclerAdapter.getItem(this.mGodRecyclerAdapter.getItemCount() - 1);
                if (!object.getClass().getName().equals(this.mRefreshDataConfig.noDataObj.getClass().getName())) {
                    List waitAddDatas = new ArrayList<>();
                    waitAddDatas.add(this.mRefreshDataConfig.noDataObj);
                    this.mGodRecyclerAdapter.appendItems("datas", waitAddDatas, true);
                }
            }
        } else {
            int len = this.mGodRecyclerAdapter.getDatas("datas").size();
            if ((len <= 0 || this.mRefreshDataConfig.noDataObj == null) && len < 1) {
                BaseBean dataEmptyObj = this.mRefreshDataConfig.dataEmptyObj;
            }
        }
        return true;
    }

    /**
     * 加载到数据
     *
     * @param reset   是否重置列表
     * @param hasMore 本次加载是否有更多可加载数据
     */
    public boolean loadData(boolean reset, boolean hasMore, @Nullable Collection datas, @Nullable Collection headers) {
        // Returns false before init. A reset with no data and no headers goes to
        // loadNotData(true), which clears the list and shows the empty status.
        if (!this.mInit) {
            return false;
        }
        if (reset && (datas == null || datas.size() < 1) && (headers == null || headers.size() < 1)) {
            return loadNotData(reset);
        }
        // 停止刷新和加载
        onLoadCompleted();
        this.mRefreshLayout.setEnableRefresh(this.mRefreshDataConfig.enableRefresh);
        // Load-more stays on only when hasMore is true and the config allows it.
        this.mRefreshLayout.setEnableLoadMore(!hasMore ? false : this.mRefreshDataConfig.enableLoadMore);
        // The placeholder beans below are added into the passed collection itself, not into a
        // copy.
        if (datas == null) datas = new ArrayList<>();
        // Reached for an empty reset only when headers were supplied. In that case the data
        // section is filled with dataEmptyObj.
        if (reset && !hasMore && datas.size() < 1 && this.mRefreshDataConfig.dataEmptyObj != null) {
            datas.add(this.mRefreshDataConfig.dataEmptyObj);
        } else if (!hasMore && this.mRefreshDataConfig.noDataObj != null) {
            boolean has = false;
            if (datas.size() > 0) {
                for (Object obj : datas) {
                    if (!obj.getClass().getName().equals(this.mRefreshDataConfig.noDataObj.getClass().getName())) {
                        has = true;
                        break;
                    }
                }
                if (has) datas.add(this.mRefreshDataConfig.noDataObj);
            } else {
                datas.add(this.mRefreshDataConfig.noDataObj);
            }
        }
        // 更新适配器数据
        if (reset) {
            this.mGodRecyclerAdapter.setItems("footers", null);
            if (headers != null && headers.size() > 0) {
                this.mGodRecyclerAdapter.setItems("headers", headers);
            }
            this.mGodRecyclerAdapter.setItems("datas", datas);
            this.mGodRecyclerAdapter.notifyDataSetChanged();
        } else {
            this.mGodRecyclerAdapter.appendItems("datas", datas, true);
        }

        // The success status is set even when only placeholders were added.
        this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);

        return true;
    }

    /**
     * 加载出错
     */
    public boolean loadDataError(String msg) {
        // Concatenating with "" makes a null message show as the text "null" instead of passing
        // null to the toast.
        if (!this.mInit) return false;
        Toast.makeText(ContextHolder.getContext(), msg + "", Toast.LENGTH_SHORT).show();
        // With an empty list, the error status is shown and both gestures are disabled, so the
        // loading layout's reload, which calls onReload, is the remaining way back. When rows
        // already exist, they stay visible.
        if (this.mGodRecyclerAdapter.getItemCount() < 1) {
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_ERROR);
            this.mRefreshLayout.setEnableRefresh(false);
            this.mRefreshLayout.setEnableLoadMore(false);
        } else {
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);
        }
        // 停止刷新和加载
        onLoadCompleted();

        return true;
    }

    /**
     * Reads the "headers" and "datas" lists that onSaveInstanceState writes. A missing or wrongly
     * typed value is treated as absent. Returns true when either list was non-empty, so the caller
     * can skip its first load. Returns false when the bundle is null or initConfig has not built
     * the adapter.
     */
    public boolean checkSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && this.mGodRecyclerAdapter != null) {
            boolean hasData = false;
            List headers = null;
            List datas = null;
            try {
                headers = (List) savedInstanceState.getSerializable("headers");
            } catch (Exception e) {
                headers = null;
            }
            if (headers != null && headers.size() > 0) {
                try {
                    this.mGodRecyclerAdapter.setItems("headers", headers);
                } catch (Exception ignore) {
                }
                hasData = true;
            }

            try {
                datas = (List) savedInstanceState.getSerializable("datas");
            } catch (Exception e) {
                datas = null;
            }
            if (datas != null && datas.size() > 0) {
                try {
                    this.mGodRecyclerAdapter.setItems("datas", datas);
                } catch (Exception ignore) {
                }
                hasData = true;
            }

            // When the bundle lacks this key, the configured enableLoadMore value is used.
            this.mRefreshLayout.setEnableLoadMore(savedInstanceState.getBoolean(
                    "enableLoadMore",
                    this.mRefreshDataConfig.enableLoadMore));

            return hasData;
        } else {
            return false;
        }
    }

    // 获取卡片规则
    private RecyclerView.LayoutManager getLayoutManager(RefreshViewConfig refreshDataConfig) {
        // Check-span is reset to false and set to true only for the staggered layout. A spanCount
        // of 1 or less gives a vertical list, spanType 1 gives a grid, and any other value gives a
        // staggered grid.
        RecyclerView.LayoutManager layoutManager;
        this.mGodRecyclerAdapter.setCheckSpan(false);
        if (this.mRefreshDataConfig.spanCount <= 1) {
            // Each layout manager variant catches the exceptions that prefetching and child layout
            // throw, instead of letting them propagate, and turns predictive item animations off.
            layoutManager = new LinearLayoutManager(this.mRecyclerView.getContext()) {
                @Override
                public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                    try {
                        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                    } catch (IllegalArgumentException ignore) {
                    }
                }

                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
        } else if (this.mRefreshDataConfig.spanType == 1) {
            layoutManager = new GridLayoutManager(this.mRecyclerView.getContext(), this.mRefreshDataConfig.spanCount) {
                @Override
                public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                    try {
                        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                    } catch (IllegalArgumentException ignore) {
                    }
                }

                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each cell's span weight counts 300 as a full row, and the result is
                    // truncated to an int. For example, with spanCount 3, weight 300 gives 3
                    // spans, 200 gives 2 and 100 gives 1.
                    if (mGodRecyclerAdapter == null) return mRefreshDataConfig.spanCount;
                    // 单元格权重以 300 为满行
                    return (int) (mGodRecyclerAdapter.getCellSpanWeight(position) / 300.0F * mRefreshDataConfig.spanCount);
                }
            });
        } else {
            // 创建瀑布流的布局
            layoutManager = new StaggeredGridLayoutManager(this.mRefreshDataConfig.spanCount, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                    // This variant catches every exception from prefetching, not only
                    // IllegalArgumentException.
                    try {
                        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            // 瀑布流的样式下 需要单独处理对齐问题
            this.mGodRecyclerAdapter.setCheckSpan(true);
        }
        return layoutManager;
    }

    /**
     * The tag "show" records the current target state. Showing sets the view visible and fades it
     * in while it slides up 30 px over 360 ms. Hiding clears the tag and plays the reverse
     * animation.
     */
    private void updateBackTopViewStatus(boolean isShow) {
        if (isShow && !"show".equals(this.mBackTopView.getTag())) {
            this.mBackTopView.setTag("show");
            this.mBackTopView.setVisibility(View.VISIBLE);
            AnimatorSet action = new AnimatorSet();
            ObjectAnimator showDiv = ObjectAnimator.ofFloat(this.mBackTopView, "alpha", 0f, 1f);
            action.play(ObjectAnimator.ofFloat(this.mBackTopView, "translationY", 30f, 0f))
                    .with(showDiv);
            action.setDuration(360);
            action.start();
        } else if (!isShow && "show".equals(this.mBackTopView.getTag())) {
            this.mBackTopView.setTag(null);
            AnimatorSet action = new AnimatorSet();
            ObjectAnimator hideDiv = ObjectAnimator.ofFloat(this.mBackTopView, "alpha", 1f, 0f);
            action.play(ObjectAnimator.ofFloat(this.mBackTopView, "translationY", 0f, 30f))
                    .with(hideDiv);
            action.setDuration(360);
            action.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view goes GONE at the end only if no show has set the tag again during
                    // the hide animation, so a quick scroll back down keeps the button visible.
                    if (!"show".equals(mBackTopView.getTag())) {
                        mBackTopView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            action.start();
        }
    }

    public ImageView getBackTopView() {
        return mBackTopView;
    }

    public RefreshViewConfig getRefreshDataConfig() {
        return mRefreshDataConfig;
    }

    public GodRecyclerAdapter getGodRecyclerAdapter() {
        return mGodRecyclerAdapter;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public LoadingLayout getLoadingLayout() {
        return this.mLoadingLayout;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.mOnItemClickListener;
    }

    /**
     * A null listener removes the touch listener. A non-null listener creates one only if none
     * exists. Replacing one non-null listener with another reuses the existing touch listener,
     * because the callbacks read mOnItemClickListener each time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        if ((onItemClickListener == null) && this.mOnRecyclerViewItemClickListener != null) {
            this.mRecyclerView.removeOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
            this.mOnRecyclerViewItemClickListener = null;

        } else if (onItemClickListener != null && this.mOnRecyclerViewItemClickListener == null) {
            // Taps are detected through GestureDetector callbacks on touch events, so item views
            // need no click handlers of their own.
            this.mOnRecyclerViewItemClickListener = new OnRecyclerViewItemClickListener(this.mRecyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mOnItemClickListener != null && mRecyclerView != null && mGodRecyclerAdapter != null) {
                        // 获取当前坐标视图
                        View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (view != null) {
                            // 通过视图，调用RecyclerView的API，获取此视图管理的viewHolder。
                            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                            if (holder != null) {
                                // A holder whose layout is still pending reports NO_POSITION (-1).
                                // The range check rejects it, and the tap then returns false.
                                int clickPosition = holder.getAdapterPosition();
                                if (clickPosition < mGodRecyclerAdapter.getItemCount() && clickPosition >= 0) {
                                    Object item = mGodRecyclerAdapter.getItem(clickPosition);
                                    mOnItemClickListener.onItemClick(holder, item, clickPosition);
                                    return true;
                                }
                            }
                            return false;

                        } else {
                            // 空白一块
                            return true;
                        }
                    }
                    return false;
                }

                // 长按事件
                @Override
                public void onLongPress(MotionEvent e) {
                    if (mOnItemClickListener != null && mRecyclerView != null && mGodRecyclerAdapter != null) {
                        // 获取当前坐标视图
                        View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (view != null) {
                            // 通过视图，调用RecyclerView的API，获取此视图管理的viewHolder。
                            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                            if (holder != null) {
                                int clickPosition = holder.getAdapterPosition();
                                if (clickPosition < mGodRecyclerAdapter.getItemCount()
                                        && clickPosition >= 0) {
                                    Object item = mGodRecyclerAdapter.getItem(clickPosition);
                                    mOnItemClickListener.onItemLongClick(holder, item, clickPosition);
                                }
                            }
                        }
                    }
                }
            });
            this.mRecyclerView.addOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
        }
    }

    /**
     * Saves all three adapter sections under their own names. checkSavedInstanceState reads back
     * only "headers" and "datas".
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null && this.mGodRecyclerAdapter != null) {
            outState.putSerializable("headers", this.mGodRecyclerAdapter.getDatas("headers"));
            outState.putSerializable("datas", this.mGodRecyclerAdapter.getDatas("datas"));
            outState.putSerializable("footers", this.mGodRecyclerAdapter.getDatas("footers"));
        }
    }

    /**
     * Detaches the tap touch listener. A later setOnItemClickListener call with a non-null
     * listener attaches a new one.
     */
    public void exit() {
        if (this.mRecyclerView != null && this.mOnRecyclerViewItemClickListener != null) {
            this.mRecyclerView.removeOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
            this.mOnRecyclerViewItemClickListener = null;
        }
    }
}
