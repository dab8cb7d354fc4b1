/*
 * Finds a loading layout, a SmartRefreshLayout, a RecyclerView and an optional back-to-top button
 * by id, and drives them as one paged list. The constructor routes pull-to-refresh, load-more and
 * reload events to a DataViewLoadListener. The caller then reports each result back through
 * loadDataCompleted, loadNotData or loadDataError. Those methods fill the adapter's "headers" and
 * "datas" sections, stop the running refresh animation and switch the loading status.
 * mEnableLoadMore mirrors the refresh layout's load-more switch, so it can be saved and restored
 * with the list contents through onSaveInstanceState and checkSavedInstanceState. Item taps and
 * long presses are resolved by a gesture listener on the RecyclerView.
 */
package cn.quavatro.base.module.refresh;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.EmptyDataBean;
import cn.quavatro.base.bean.common.NoDataBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three listener interfaces so that init can register this object on both the
 * loading layout and the refresh layout.
 */
public class RefreshViewHolder implements LoadingLayout.OnReloadListener, OnRefreshListener, OnLoadMoreListener {

    protected LoadingLayout mLoadingLayout;
    protected SmartRefreshLayout mRefreshLayout;
    protected ImageView mBackTopView;
    protected RecyclerView mRecyclerView;
    protected GodRecyclerAdapter mGodRecyclerAdapter;
    protected DataViewLoadListener mDataLoadListener;
    protected RefreshViewConfig mRefreshDataConfig;

    protected RefreshDataHolder.OnItemClickListener mOnItemClickListener;
    /**
     * The touch listener installed on the RecyclerView while an item click listener is set. It is
     * null whenever none is installed; exit and setOnItemClickListener(null) remove it and reset
     * it to null.
     */
    protected OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener = null;

    /**
     * Last value passed to setEnableLoadMore, written only when the refresh layout exists. It is
     * saved under "enableLoadMore".
     */
    protected boolean mEnableLoadMore;

    /**
     * The loading layout, refresh layout and recycler view must exist in the activity, because
     * init dereferences them without checks. The back-top view may be absent.
     */
    public RefreshViewHolder(Object data, Activity activity, RefreshViewConfig config, LoadingConfig loadingConfig, DataViewLoadListener loadListener) {
        mLoadingLayout = activity.findViewById(R.id.loading_layout);
        mRefreshLayout = activity.findViewById(R.id.refreshLayout);
        mRecyclerView = activity.findViewById(R.id.recyclerview);
        mBackTopView = activity.findViewById(R.id.id_list_scroll_top_arraw);
        init(data, activity, config, loadingConfig, loadListener);
    }

    /**
     * Same lookup as the activity constructor, but inside a view subtree. The view's context goes
     * to init, so RefreshListener callbacks fire only when that context implements the interface.
     */
    public RefreshViewHolder(Object data, View view, RefreshViewConfig config, LoadingConfig loadingConfig, DataViewLoadListener loadListener) {
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mBackTopView = view.findViewById(R.id.id_list_scroll_top_arraw);
        init(data, view.getContext(), config, loadingConfig, loadListener);
    }


    /**
     * A null config falls back to a default RefreshViewConfig. The order matters: listeners and
     * refresh flags are set first, then the adapter is created and its cells are registered, and
     * the layout manager comes last because getLayoutManager changes span checking on the adapter.
     */
    private void init(Object data, Context context, RefreshViewConfig config, LoadingConfig loadingConfig, DataViewLoadListener loadListener) {

        this.mDataLoadListener = loadListener;

        this.mRefreshDataConfig = config == null ? new RefreshViewConfig() : config;
        if (loadingConfig != null) this.mLoadingLayout.setLoadingConfig(loadingConfig);
        if (this.mBackTopView != null) {

            // The button starts hidden and only appears through updateBackTopViewStatus once the
            // list has scrolled far enough.
            this.mBackTopView.setVisibility(View.GONE);
            if (mRefreshDataConfig.showBackTop) {
                this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager == null) return;
                        int position = -1;
                        // GridLayoutManager extends LinearLayoutManager, so grids take this branch
                        // too. A staggered grid reports one first position per span, and only the
                        // first span's value is used.
                        if (layoutManager instanceof LinearLayoutManager) {
                            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            int[] firstVisiblePositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                            position = firstVisiblePositions != null && firstVisiblePositions.length > 0 ? firstVisiblePositions[0] : -1;
                        }
                        // A position of -1, as when nothing is laid out, leaves the button as it
                        // is.
                        if (position < 0) return;
                        // The button shows once the first visible index passes 12: index 13 shows
                        // it and index 12 hides it. Repeated calls with the same value do nothing,
                        // because of the tag check.
                        updateBackTopViewStatus(position > 12);
                    }
                });
                this.mBackTopView.setOnClickListener(v -> {
                    mRecyclerView.scrollToPosition(0);
                    // This is the context given to init; for the view constructor it is the view's
                    // context.
                    if (context instanceof RefreshListener)
                        ((RefreshListener) context).onBackTopClick(v);
                });
            }

        }
        this.mLoadingLayout.setOnReloadListener(this);
        this.mRefreshLayout.setOnRefreshListener(this);
        this.mRefreshLayout.setOnLoadMoreListener(this);

        this.mRefreshLayout.setEnableRefresh(mRefreshDataConfig.enableRefresh);
        // Goes through setEnableLoadMore so that mEnableLoadMore tracks the initial flag.
        setEnableLoadMore(mRefreshDataConfig.enableLoadMore);
        this.mRefreshLayout.setEnableAutoLoadMore(true);
        this.mRefreshLayout.setEnableOverScrollBounce(true);
        this.mRefreshLayout.setEnableHeaderTranslationContent(false);
        this.mRefreshLayout.setEnableFooterTranslationContent(true);
        // Load-more is not offered while the items do not fill the visible area.
        this.mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        // Creates the adapter with the two section keys, "headers" and "datas", that every later
        // call in this class uses.
        this.mGodRecyclerAdapter = new GodRecyclerAdapter(this.mRefreshLayout.getContext(), context, "headers", "datas");

        // 初始化默认的 ItemCell
        if (context instanceof RefreshListener) {
            ((RefreshListener) context).onInitGodCell(mGodRecyclerAdapter);
        }

        // Registers the cell ids from the config; ids of zero or below are skipped.
        if (mRefreshDataConfig.cells != null && mRefreshDataConfig.cells.length > 0) {
            for (int id : mRefreshDataConfig.cells) {
                if (id > 0) this.mGodRecyclerAdapter.addItemContentView(id);
            }
        }

        if (mRefreshDataConfig.openAd) {
            this.mGodRecyclerAdapter.addItemContentView(666);
        }

        // Registered in every configuration, after any cells from the config.
        this.mGodRecyclerAdapter.addItemContentView(NoDataItemCell.class);
        // Must run after the adapter exists, because getLayoutManager calls setCheckSpan on it.
        this.mRecyclerView.setLayoutManager(getLayoutManager(this.mRefreshDataConfig));
        this.mRecyclerView.setAdapter(this.mGodRecyclerAdapter);
    }

    /**
     * Adds one item at the head or tail of "datas" and keeps any end marker last. When the
     * adapter's last item is an EmptyDataBean or NoDataBean, it is removed first, and noDataObj is
     * re-appended if one is configured. For example, [A, B, marker] with insertData(false, C)
     * gives [A, B, C, marker]. A removed EmptyDataBean is not restored; noDataObj takes its place,
     * or nothing does. Returns false only for null data.
     */
    public boolean insertData(boolean first, final BaseBean data) {
        if (data == null) return false;
        final int count = this.mGodRecyclerAdapter.getItemCount();
        boolean removeNull = false;
        if (count > 0) {
            final Serializable orgItem = this.mGodRecyclerAdapter.getItem(count - 1);
            if (orgItem != null && (orgItem instanceof EmptyDataBean || orgItem instanceof NoDataBean)) {
                removeNull = true;
                this.mGodRecyclerAdapter.removeItem(count - 1, false);
            }
        }
        if (first) {
            this.mGodRecyclerAdapter.getDatas("datas").add(0, data);
        } else {
            this.mGodRecyclerAdapter.getDatas("datas").add(data);
        }

        if (removeNull && mRefreshDataConfig.noDataObj != null)
            this.mGodRecyclerAdapter.getDatas("datas").add(mRefreshDataConfig.noDataObj);

        this.mGodRecyclerAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Called when a page came back empty. For a first page, it clears the adapter and shows the
     * empty status. For a later page, it keeps the list and appends noDataObj unless the last item
     * is already a NoDataBean. In both cases load-more is turned off and the method returns true.
     */
    public boolean loadNotData(boolean first) {
        onLoadCompleted();
        this.mRefreshLayout.setEnableRefresh(mRefreshDataConfig.enableRefresh);
        setEnableLoadMore(false);
        if (first) {
            this.mGodRecyclerAdapter.clear(true);
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_EMPTY);
        } else {
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);

            if (mRefreshDataConfig.noDataObj != null) {
                int all = this.mGodRecyclerAdapter.getItemCount();
                if (all > 0) {
                    final Serializable orgItem = this.mGodRecyclerAdapter.getItem(all - 1);
                    // This guard stops a second end marker when "no data" is reported twice in a
                    // row.
                    if (orgItem != null && orgItem instanceof NoDataBean) return true;
                }
                this.mGodRecyclerAdapter.appendItem("datas", mRefreshDataConfig.noDataObj, true);
            }
        }
        return true;
    }

    /**
     * Shows the message as a toast; the "" + turns a null msg into the text "null". Only an empty
     * adapter switches the whole view to the error status and turns pull gestures off, which
     * leaves onReload as the way back. Otherwise the list stays visible.
     */
    public boolean loadDataError(boolean first, int code, String msg) {
        Toast.makeText(ContextHolder.getContext(), "" + msg, Toast.LENGTH_SHORT).show();
        if (this.mGodRecyclerAdapter.getItemCount() < 1) {
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_ERROR);
            this.mRefreshLayout.setEnableRefresh(false);
            setEnableLoadMore(false);
        } else {
            this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);
        }
        onLoadCompleted();
        return true;
    }

    /**
     * The main result entry point. A first page with both lists null or empty goes to loadNotData.
     * Otherwise load-more stays on only when more is true and the config allows it. For example,
     * with first=true, more=false, empty data, non-empty topData and a dataEmptyObj set, the
     * result is headers replaced, "datas" = [dataEmptyObj], and the status set to success.
     */
    public boolean loadDataCompleted(boolean first, boolean more, List<BaseBean> data, List<BaseBean> topData) {
        if (first && (data == null || data.size() < 1) && (topData == null || topData.size() < 1)) {
            return loadNotData(first);
        }

        onLoadCompleted();
        this.mRefreshLayout.setEnableRefresh(mRefreshDataConfig.enableRefresh);
        setEnableLoadMore(more ? mRefreshDataConfig.enableLoadMore : false);

        // Markers are added to the list passed in, so a caller's non-null list is modified.
        if (data == null) data = new ArrayList<>();

        if (first && !more && data.size() < 1 && mRefreshDataConfig.dataEmptyObj != null) {
            // 有数据 在数据中  无数据  在 status中
            data.add(mRefreshDataConfig.dataEmptyObj);
        } else if (!more && mRefreshDataConfig.noDataObj != null) {
            // The end marker is added once per list and skipped when the adapter's last item is
            // already a NoDataBean. On a first page the old list is not checked, since it is
            // about to be replaced.
            int all = this.mGodRecyclerAdapter.getItemCount();
            if (!first && all > 0) {
                final Serializable orgItem = this.mGodRecyclerAdapter.getItem(all - 1);
                if (orgItem == null || !(orgItem instanceof NoDataBean))
                    data.add(mRefreshDataConfig.noDataObj);
            } else {
                data.add(mRefreshDataConfig.noDataObj);
            }
        }
        if (first) {

            // An empty topData on a first page keeps the previous headers in place.
            if (topData != null && topData.size() > 0) {
                this.mGodRecyclerAdapter.setItems("headers", topData);
            }

            this.mGodRecyclerAdapter.setItems("datas", data);
            this.mGodRecyclerAdapter.notifyDataSetChanged();

        } else {
            // Later pages are appended to "datas" only; topData is ignored.
            this.mGodRecyclerAdapter.appendItems("datas", data, true);
        }
        this.mLoadingLayout.setStatus(LoadingLayout.STATUS_SUCCESS);

        return true;
    }

    /**
     * Removes the item touch listener. mOnItemClickListener itself is kept, and a later
     * setOnItemClickListener with a non-null listener installs a new touch listener.
     */
    public void exit() {
        if (this.mRecyclerView != null) {
            if (this.mOnRecyclerViewItemClickListener != null) {
                this.mRecyclerView.removeOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
                this.mOnRecyclerViewItemClickListener = null;
            }
        }
    }

    @Override
    public void onReload(View v) {
        // Shows loading, stops any running refresh or load animation, and asks the listener to
        // refresh with a null layout, so the listener must accept null there.
        this.mLoadingLayout.setStatus(LoadingLayout.STATUS_LOADING);
        onLoadCompleted();
        this.mDataLoadListener.onRefresh(null);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (this.mDataLoadListener != null) this.mDataLoadListener.onRefresh(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (this.mDataLoadListener != null) this.mDataLoadListener.onLoadMore(refreshLayout);
    }

    /**
     * A refresh is finished with a 500 ms delay and a load-more is finished at once; any other
     * state is left as it is.
     */
    private void onLoadCompleted() {
        if (this.mRefreshLayout == null) return;
        if (this.mRefreshLayout.getState() == RefreshState.Refreshing) {
            this.mRefreshLayout.finishRefresh(500);
        } else if (this.mRefreshLayout.getState() == RefreshState.Loading) {
            this.mRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Saves both sections and the load-more flag under the keys that checkSavedInstanceState
     * reads.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) return;
        if (this.mGodRecyclerAdapter == null) return;
        outState.putSerializable("headers", this.mGodRecyclerAdapter.getDatas("headers"));
        outState.putSerializable("datas", this.mGodRecyclerAdapter.getDatas("datas"));
        outState.putBoolean("enableLoadMore", this.mEnableLoadMore);
    }

    /**
     * Restores each section on its own, and swallows failures in the cast or in setItems, so a
     * broken entry leaves that section unchanged. Returns true when either saved section was
     * non-empty, even if setItems then threw. When the key is missing, the load-more flag falls
     * back to the config.
     */
    public boolean checkSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || mGodRecyclerAdapter == null) return false;
        boolean hasData = false;
        //noinspection unchecked
        try {
            List<BaseBean> headers = (List<BaseBean>) savedInstanceState.getSerializable("headers");
            if (headers != null && headers.size() > 0) {
                hasData = true;
                try {
                    mGodRecyclerAdapter.setItems("headers", headers);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }

        try {
            List<BaseBean> data = (List<BaseBean>) savedInstanceState.getSerializable("datas");
            if (data != null && data.size() > 0) {
                hasData = true;
                try {
                    mGodRecyclerAdapter.setItems("datas", data);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }
        setEnableLoadMore(savedInstanceState.getBoolean("enableLoadMore", mRefreshDataConfig.enableLoadMore));
        return hasData;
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
        return mLoadingLayout;
    }

    public RefreshDataHolder.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * The touch listener is installed when the first non-null listener is set. Swapping one
     * non-null listener for another only replaces the field, which the gesture callbacks read at
     * each event. Setting null removes the touch listener.
     */
    public void setOnItemClickListener(RefreshDataHolder.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        if (this.mOnItemClickListener == null && this.mOnRecyclerViewItemClickListener != null) {
            this.mRecyclerView.removeOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
            this.mOnRecyclerViewItemClickListener = null;
        } else if (this.mOnItemClickListener != null && this.mOnRecyclerViewItemClickListener == null) {
            this.mOnRecyclerViewItemClickListener = new OnRecyclerViewItemClickListener(mRecyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            if (mOnItemClickListener == null || mRecyclerView == null || mGodRecyclerAdapter == null)
                                return false;
                            View childView = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                            // A tap on empty space returns true without calling back.
                            if (childView == null) return true;
                            final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(childView);
                            if (holder != null) {
                                // The adapter position counts header items too, and it can be -1
                                // while a layout is pending; the range check below skips such
                                // taps.
                                final int index = holder.getAdapterPosition();
                                if (index < mGodRecyclerAdapter.getItemCount() && index >= 0) {
                                    mOnItemClickListener.onItemClick(holder, mGodRecyclerAdapter.getItem(index), index);
                                    return true;
                                }
                            }
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent event) {
                            if (mOnItemClickListener == null || mRecyclerView == null || mGodRecyclerAdapter == null)
                                return;
                            View childView = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                            if (childView == null) return;
                            final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(childView);
                            if (holder != null) {
                                final int index = holder.getAdapterPosition();
                                if (index < mGodRecyclerAdapter.getItemCount() && index >= 0) {
                                    mOnItemClickListener.onItemLongClick(holder, mGodRecyclerAdapter.getItem(index), index);
                                }
                            }
                        }
                    });
            this.mRecyclerView.addOnItemTouchListener(this.mOnRecyclerViewItemClickListener);
        }
    }

    /**
     * With spanCount of 1 or less, this builds a linear list. With a higher spanCount, spanType 1
     * gives a grid with weighted span sizes, and any other spanType gives a vertical staggered
     * grid. Every variant swallows prefetch errors and IndexOutOfBoundsException during layout,
     * and turns off predictive item animations.
     */
    private RecyclerView.LayoutManager getLayoutManager(RefreshViewConfig config) {
        this.mGodRecyclerAdapter.setCheckSpan(false);
        RecyclerView.LayoutManager layoutManager;
        if (this.mRefreshDataConfig.spanCount <= 1) {
            layoutManager = new LinearLayoutManager(this.mRecyclerView.getContext()) {
                @Override
                public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                    //RecyclerView:No layout-able children may not have a size to prefetch!
                    try {
                        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                    } catch (IllegalArgumentException e) {
                    }
                }

                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    // 防止 crash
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
        } else {
            if (this.mRefreshDataConfig.spanType == 1) {
                layoutManager = new GridLayoutManager(this.mRecyclerView.getContext(), this.mRefreshDataConfig.spanCount) {
                    @Override
                    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                        //RecyclerView:No layout-able children may not have a size to prefetch!
                        try {
                            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                        } catch (IllegalArgumentException e) {
                        }
                    }

                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        // 防止 crash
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
                    public int getSpanSize(int index) {
                        // A cell's span weight is read as a share of 300. With 2 spans, a weight
                        // of 300 gives 2 (a full row) and 150 gives 1. The int cast truncates.
                        return mGodRecyclerAdapter == null
                                ? mRefreshDataConfig.spanCount
                                : (int) (mGodRecyclerAdapter.getCellSpanWeight(index) / 300f * mRefreshDataConfig.spanCount);
                    }
                });
            } else {
                layoutManager = new StaggeredGridLayoutManager(this.mRefreshDataConfig.spanCount, StaggeredGridLayoutManager.VERTICAL) {
                    @Override
                    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                        try {
                            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        // 防止 crash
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
                // Only the staggered case turns on the adapter's span check; the other cases keep
                // the false value set at the start of this method.
                this.mGodRecyclerAdapter.setCheckSpan(true);
            }
        }
        return layoutManager;
    }

    /**
     * The "show" tag records the target state, so repeated scroll events do not restart the
     * animation. Showing makes the view visible, then fades it in while it slides up 30 px over
     * 360 ms. Hiding clears the tag at once, but the view stays visible until the fade-out ends.
     */
    private void updateBackTopViewStatus(boolean show) {
        if (show && !"show".equals(mBackTopView.getTag())) {
            mBackTopView.setTag("show");
            mBackTopView.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBackTopView, "alpha", 0f, 1f);
            animatorSet.play(ObjectAnimator.ofFloat(mBackTopView, "translationY", 30f, 0f)).with(alphaAnimator);
            animatorSet.setDuration(360);
            animatorSet.start();
        } else if (!show && "show".equals(mBackTopView.getTag())) {
            mBackTopView.setTag(null);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBackTopView, "alpha", 1f, 0f);
            animatorSet.play(ObjectAnimator.ofFloat(mBackTopView, "translationY", 0f, 30f)).with(alphaAnimator);
            animatorSet.setDuration(360);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The tag is checked again because a show may have started during the
                    // fade-out, and in that case the view must stay visible.
                    if (!"show".equals(mBackTopView.getTag())) mBackTopView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }


    /**
     * The flag is recorded only when the refresh layout exists, so the saved value always matches
     * what the layout was given.
     */
    private void setEnableLoadMore(boolean enable) {
        if (this.mRefreshLayout != null) {
            this.mEnableLoadMore = enable;
            this.mRefreshLayout.setEnableLoadMore(enable);
        }
    }


    /**
     * Callback shape for a tap or long press: the view holder, the adapter item at that position
     * and the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, Object data, int index);

        void onItemLongClick(RecyclerView.ViewHolder holder, Object data, int index);
    }
}
