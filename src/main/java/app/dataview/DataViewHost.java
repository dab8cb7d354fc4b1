package app.dataview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.presenter.DataListener;
import app.presenter.DataPresenter;
import callback.DataCallback;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import event.DataViewListener;
import status.StatusListener;

/**
 * Shows the list a DataViewBean describes inside a StatusRefreshLayout: the content view made by
 * createView is put under the layout's status pages, pages are requested from the presenter
 * (pull to refresh, and the next page when the list is scrolled to its end), and each result is
 * shown through refreshData and setFooterStatus, with the "loading", "empty" and "error" pages
 * while the list has no items. Results are passed on to the callbacks and listeners set.
 */
public abstract class DataViewHost<V extends View> implements DataCallback, ViewSwitcher.ChildEventListener {

    /**
     * Items asked for per page.
     */
    public static final int PAGE_SIZE = 20;

    public final DataViewBean dataViewBean;
    public final StatusRefreshLayout refreshLayout;
    public final DataPresenter presenter;
    public V contentView;
    public DataViewCallback callback;
    public DataCallback dataCallback;
    public DataListener dataListener;
    public DataViewListener dataViewListener;
    public StatusListener statusListener;
    /**
     * True while the running load is of the first page.
     */
    public boolean loadingFirst = true;

    public DataViewHost(DataViewBean bean, StatusRefreshLayout layout, DataPresenter presenter, ItemCell... cells) {
        this.dataViewBean = bean == null ? new DataViewBean() : bean;
        this.refreshLayout = layout;
        this.presenter = presenter;
        presenter.setCallback(this);
        this.contentView = createView(layout, this.dataViewBean, cells);
        layout.addView(contentView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setEventListener(this);
        layout.setEnableRefresh(this.dataViewBean.isEnableRefresh());
        layout.setOnRefreshListener(l -> refresh());
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // At the end of the list the next page is asked for.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    /**
     * Makes the view that shows the items; it is put into group by the host.
     */
    public abstract V createView(ViewGroup group, DataViewBean bean, ItemCell... cells);

    /**
     * Shows the items of a load: reset replaces the shown items (and headers when given), else
     * items are appended.
     */
    public abstract void refreshData(boolean reset, List headers, List items);

    /**
     * 0 no footer, 1 loading, 2 no more data, 3 load error.
     */
    public void setFooterStatus(int status) {
    }

    public Object getItem(int position) {
        return null;
    }

    public int getItemCount() {
        return 0;
    }

    public V getContentView() {
        return contentView;
    }

    /**
     * The adapter of a list content view, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public <A> A getAdapter() {
        return contentView instanceof RecyclerView ? (A) ((RecyclerView) contentView).getAdapter() : null;
    }

    public DataViewBean getDataViewBean() {
        return dataViewBean;
    }

    public DataPresenter getPresenter() {
        return presenter;
    }

    public StatusRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setCallback(DataViewCallback callback) {
        this.callback = callback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setDataViewListener(DataViewListener dataViewListener) {
        this.dataViewListener = dataViewListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Item taps and long presses of a CustomRecyclerView content go to listener.
     */
    public void setOnItemListener(CustomRecyclerView.OnLoadListener listener) {
        if (contentView instanceof CustomRecyclerView) {
            ((CustomRecyclerView) contentView).setOnItemClickListener(listener);
        }
    }

    public void scrollToTop() {
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).scrollToPosition(0);
        } else if (contentView != null) {
            contentView.scrollTo(0, 0);
        }
    }

    /**
     * Shows a status page by name, with a bundle that changes its texts; "" shows the content.
     */
    public void showStatus(String name, Bundle bundle) {
        if (bundle != null && name != null && name.equals(refreshLayout.status())) {
            // The switcher ignores a switch to the shown page, so the page is left first.
            refreshLayout.select("");
        }
        refreshLayout.switchTo(name, bundle);
    }

    public void showContent() {
        showStatus("", null);
    }

    public void showEmpty() {
        showStatus("empty", null);
    }

    /**
     * Pull refresh: asks for the first page again while the items stay shown.
     */
    public void refresh() {
        requestFirstPage(true);
    }

    /**
     * Asks for the first page, showing the loading page while the list is empty.
     */
    public void reload() {
        requestFirstPage(false);
    }

    /**
     * Drops the shown items and loads again.
     */
    public void reset() {
        refreshData(true, new ArrayList(), new ArrayList());
        reload();
    }

    public void requestFirstPage(boolean pull) {
        loadingFirst = true;
        String url = dataViewBean.getPath();
        if (dataListener != null) {
            dataListener.onRequestData(presenter, url, pull, 0, PAGE_SIZE, null);
        } else {
            presenter.request(url, pull, 0, PAGE_SIZE, null);
        }
    }

    /**
     * Asks for the next page when the bean allows it and one can be had.
     */
    public void loadMore() {
        if (!dataViewBean.isEnableLoadMore() || presenter.isLoading() || !presenter.hasMore() || presenter.url == null) {
            return;
        }
        loadingFirst = false;
        presenter.loadMore();
    }

    /**
     * Keeps the loaded pages and the shown status page.
     */
    public void saveState(HashMap<String, Serializable> state) throws Exception {
        presenter.saveState(state);
        state.put("data_view_status", refreshLayout.status());
    }

    /**
     * Restores the pages kept by saveState; false when there were none.
     */
    public boolean restoreState(HashMap<String, Serializable> state) {
        try {
            presenter.restoreState(state);
        } catch (Exception e) {
            return false;
        }
        Serializable status = state.get("data_view_status");
        refreshLayout.select(status instanceof String ? (String) status : "");
        return true;
    }

    public void release() {
        presenter.release();
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEventListener(null);
        callback = null;
        dataCallback = null;
        dataListener = null;
        dataViewListener = null;
        statusListener = null;
    }

    //---------------------- presenter results ----------------------//

    @Override
    public void onLoadEvent(String key, Object args) {
        boolean first = loadingFirst;
        if (first) {
            if (getItemCount() < 1) {
                refreshLayout.select("loading");
            }
        } else {
            setFooterStatus(1);
        }
        if (dataCallback != null) {
            dataCallback.onLoadEvent(key, args);
        }
        if (callback != null) {
            callback.onDataEvent(key, args);
        }
        if (dataViewListener != null) {
            dataViewListener.onDataLoadStart(key, first);
        }
        if (dataListener != null) {
            // A refresh only while the list shows nothing: a new search keeps the items shown (a
            // search header among them) till its answer.
            dataListener.onPageState("loading", first && getItemCount() < 1);
        }
    }

    @Override
    public void onLoadSuccess(String key, boolean cleanItems, boolean hasMore, List totalItems, List newItems) {
        refreshLayout.finishRefresh();
        // Listeners may still change the lists (a header in front, selection marks) before they
        // are shown.
        if (dataListener != null) {
            dataListener.onLoaded(key, cleanItems, hasMore, totalItems, newItems);
        }
        if (dataCallback != null) {
            dataCallback.onLoadSuccess(key, cleanItems, hasMore, totalItems, newItems);
        }
        refreshData(cleanItems, cleanItems ? presenter.getHeader() : null, cleanItems ? totalItems : newItems);
        // The footer is no item: the list is empty when nothing but a footer would be shown.
        setFooterStatus(0);
        String state = getItemCount() > 0 ? "content" : "empty";
        if (!hasMore && "content".equals(state)) {
            setFooterStatus(2);
        }
        refreshLayout.select("content".equals(state) ? "" : state);
        if (cleanItems) {
            scrollToTop();
        }
        if (callback != null) {
            callback.onDataResult(key, cleanItems, hasMore, totalItems, newItems);
        }
        if (dataViewListener != null) {
            dataViewListener.onDataLoaded(key, true, hasMore, totalItems, newItems);
        }
        if (dataListener != null) {
            // The shown items came with the page (a search header among them): no refresh to report.
            dataListener.onPageState(state, false);
        }
    }

    @Override
    public void showEmptyState(String key, boolean cleanItems) {
        refreshLayout.finishRefresh();
        if (dataCallback != null) {
            dataCallback.showEmptyState(key, cleanItems);
        }
        if (cleanItems) {
            refreshData(true, presenter.getHeader(), new ArrayList());
        }
        setFooterStatus(0);
        String state = getItemCount() > 0 ? "content" : "empty";
        if ("content".equals(state)) {
            setFooterStatus(2);
        }
        refreshLayout.select("content".equals(state) ? "" : state);
        if (callback != null) {
            callback.onDataStatus(key, cleanItems);
        }
        if (dataViewListener != null) {
            dataViewListener.onDataLoaded(key, true, false, presenter.getItems(), new ArrayList());
        }
        if (dataListener != null) {
            dataListener.onLoadFinished(key, true);
            dataListener.onPageState(state, cleanItems);
        }
    }

    @Override
    public void onLoadError(String key, boolean cleanItems, int code, String message) {
        refreshLayout.finishRefresh();
        if (dataCallback != null) {
            dataCallback.onLoadError(key, cleanItems, code, message);
        }
        // With items shown (a search header counts) the error goes to the footer under the shown
        // content, else to the error page.
        boolean end = getItemCount() < 1;
        if (end) {
            refreshLayout.select("error");
        } else {
            setFooterStatus(3);
            refreshLayout.select("");
        }
        if (callback != null) {
            callback.onDataError(key, cleanItems, code, message);
        }
        if (dataViewListener != null) {
            dataViewListener.onDataLoadError(key, end, code, message);
        }
        if (dataListener != null) {
            dataListener.showError(key, cleanItems, code, message);
            // The header group stays as the load's start left it.
            dataListener.onPageState("error", false);
        }
    }

    /**
     * Status page buttons and the footer's reload. A "reload" no listener takes loads again:
     * the next page for the footer (page null), the first page for a status page.
     */
    @Override
    public void onChildEvent(ViewPage page, String event, String value) {
        if (page != null) {
            if (statusListener != null && statusListener.onStatusEvent(page, event, value)) {
                return;
            }
            if (dataListener != null && dataListener.onStatusEvent(page, event, value)) {
                return;
            }
            if (dataViewListener != null && dataViewListener.onViewPageEvent(page, event, value)) {
                return;
            }
        }
        if ("reload".equals(event)) {
            if (page == null && getItemCount() > 0) {
                loadingFirst = false;
                presenter.loadMore();
            } else {
                reload();
            }
        }
    }
}
