package cn.quavatro.core.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Triggers "load more" once a list comes near its end. For a RecyclerView the threshold is the
 * pixel distance still to scroll; for a pager it is the number of pages left. After a trigger no
 * other one fires until completeLoad is called, and nothing fires while load-more is disabled.
 */
public class LoadmodeHelper extends RecyclerView.OnScrollListener {

    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * Listener form whose trigger is named onLoadStart or onRefresh; either may be overridden.
     */
    public interface Callback extends OnLoadListener {
        @Override
        default void onLoadMore() {
            onLoadStart();
        }

        default void onLoadStart() {
            onRefresh();
        }

        default void onRefresh() {
        }
    }

    public final int threshold;
    public OnLoadListener callback;
    public boolean enableLoadMore = true;
    public boolean loading = false;

    public LoadmodeHelper(int threshold, OnLoadListener callback) {
        this.threshold = threshold;
        this.callback = callback;
    }

    public void setCallback(OnLoadListener callback) {
        this.callback = callback;
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    public void detach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(this);
    }

    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public void setLoadMoreEnable(boolean enable) {
        setEnableLoadMore(enable);
    }

    public boolean isLoadMoreEnable() {
        return isEnableLoadMore();
    }

    public void completeLoad() {
        this.loading = false;
    }

    public void loadComplete() {
        completeLoad();
    }

    /**
     * Pager form: fires when the selected position is within threshold pages of the last one.
     */
    public void onScroll(int position, int count) {
        if (count - 1 - position <= threshold) {
            trigger();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0 && recyclerView.getChildCount() == 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        boolean vertical = !(manager instanceof LinearLayoutManager) || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        if (manager instanceof StaggeredGridLayoutManager) {
            vertical = ((StaggeredGridLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        }
        int left = vertical
                ? recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() - recyclerView.computeVerticalScrollExtent()
                : recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollOffset() - recyclerView.computeHorizontalScrollExtent();
        if (left <= threshold) {
            trigger();
        }
    }

    private void trigger() {
        if (!enableLoadMore || loading || callback == null) {
            return;
        }
        loading = true;
        callback.onLoadMore();
    }
}
