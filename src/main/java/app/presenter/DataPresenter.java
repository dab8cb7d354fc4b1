package app.presenter;

import cn.quavatro.core.bean.ResultItemsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.state.Stateful;
import callback.DataCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Loads a list page by page. load starts over at a page, loadMore asks for the next one and
 * refresh repeats the first. Each page is produced by loadItems on an io thread; the result is
 * delivered on the main thread to the callback and the listener. A result code of 0 is a page,
 * 1 means no (more) data, anything else an error. A result's base, when given, becomes the serial
 * sent with the next page.
 */
public class DataPresenter implements Stateful {

    public DataCallback callback;
    public DataListener listener;
    public String url;
    public String serial;
    public boolean pull;
    public int startPage = 0;
    public int page = 0;
    public int pageSize = 0;
    public boolean hasMore = true;
    public boolean loading = false;
    public Disposable task;
    public final ArrayList items = new ArrayList();
    public List header;

    public DataPresenter() {
    }

    public DataPresenter(DataCallback callback) {
        this.callback = callback;
    }

    public DataPresenter(DataListener listener) {
        this.listener = listener;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public DataCallback getCallback() {
        return callback;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public DataListener getListener() {
        return listener;
    }

    /**
     * Starts over: remembers the request and loads the given page (a negative page means the
     * first) as a refresh.
     */
    public void load(String url, boolean pull, int page, int pageSize, String serial) {
        this.url = url;
        this.pull = pull;
        this.pageSize = pageSize;
        this.serial = serial;
        this.startPage = Math.max(0, page);
        this.hasMore = true;
        start(this.startPage, true);
    }

    public void request(String url, boolean pull, int page, int pageSize, String serial) {
        load(url, pull, page, pageSize, serial);
    }

    /**
     * Like load, with reload saying whether earlier items are dropped.
     */
    public void requestPage(String url, boolean reload, int page, int pageSize, String serial) {
        this.url = url;
        this.pageSize = pageSize;
        this.serial = serial;
        this.hasMore = true;
        if (reload) {
            this.startPage = Math.max(0, page);
        }
        start(Math.max(0, page), reload);
    }

    /**
     * Loads the next page, unless nothing was requested yet, the last page said there is no more,
     * or a load is running.
     */
    public void loadMore() {
        if (url == null || !hasMore || loading) {
            return;
        }
        start(page + 1, false);
    }

    public void load() {
        loadMore();
    }

    public void refresh() {
        refresh(pull);
    }

    public void refresh(boolean pull) {
        if (url == null) {
            return;
        }
        this.pull = pull;
        this.hasMore = true;
        start(startPage, true);
    }

    public void reload(boolean pull) {
        refresh(pull);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public List getItems() {
        return items;
    }

    public List getHeader() {
        return header;
    }

    /**
     * Stops a running load; its result is dropped.
     */
    public void cancel() {
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
        task = null;
        loading = false;
    }

    /**
     * Cancels and forgets the request and the loaded items.
     */
    public void reset() {
        cancel();
        url = null;
        serial = null;
        page = startPage = 0;
        hasMore = true;
        items.clear();
        header = null;
    }

    public void release() {
        cancel();
        callback = null;
        listener = null;
    }

    public void onDestroy() {
        release();
    }

    public void start(int page, boolean refresh) {
        cancel();
        loading = true;
        if (callback != null) {
            callback.onLoadEvent(url, "loading");
        }
        if (listener != null) {
            listener.onNotify(url, "loading");
        }
        loadItems(refresh, url, page, serial, pull, pageSize, url);
    }

    /**
     * Produces the page off the main thread and delivers it with deliverResult. Loaders that
     * answer at once override this and call deliverResult themselves.
     */
    public void loadItems(boolean isCacheData, String action, int page, String key, boolean isPull, int pageSize, String tag) {
        task = Observable.fromCallable(() -> {
                    ResultItemsModel result = loadItems(isCacheData, action, page, key, isPull, pageSize);
                    return result == null ? new ResultItemsModel() : result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverResult(action, isCacheData, page, key, isPull, pageSize, tag, result),
                        error -> {
                            ResultItemsModel result = new ResultItemsModel();
                            result.setCode(-1);
                            result.setMsg(error.getLocalizedMessage());
                            deliverResult(action, isCacheData, page, key, isPull, pageSize, tag, result);
                        });
    }

    /**
     * Produces one page; runs on an io thread. The base presenter has no source.
     */
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(-1);
        result.setMsg("没有数据源");
        return result;
    }

    /**
     * Takes a produced page into the list and tells the callback and the listener.
     */
    public void deliverResult(String action, boolean isCacheData, int page, String key, boolean isPull, int pageSize, String tag, ResultItemsModel result) {
        loading = false;
        task = null;
        if (result.getCode() == 0) {
            this.page = page;
            if (result.getBase() != null) {
                this.serial = result.getBase();
            }
            List data = result.getData() == null ? new ArrayList() : result.getData();
            if (isCacheData) {
                items.clear();
                header = result.getHeader();
            }
            items.addAll(data);
            hasMore = result.isHasData();
            if (callback != null) {
                callback.onLoadSuccess(action, isCacheData, hasMore, items, data);
            }
            if (listener != null) {
                // A card pager puts the header's items ahead of the page's.
                listener.onLoaded(action, isCacheData, hasMore, header, data);
            }
        } else if (result.getCode() == 1) {
            hasMore = false;
            if (isCacheData) {
                items.clear();
                header = result.getHeader();
            }
            if (callback != null) {
                callback.showEmptyState(action, isCacheData);
            }
            if (listener != null) {
                listener.onLoadFinished(action, true);
            }
        } else {
            if (callback != null) {
                callback.onLoadError(action, isCacheData, result.getCode(), result.getMsg());
            }
            if (listener != null) {
                listener.showError(action, isCacheData, result.getCode(), result.getMsg());
            }
        }
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> data) {
        data.put("data_presenter_url", url);
        data.put("data_presenter_serial", serial);
        data.put("data_presenter_page", page);
        data.put("data_presenter_start_page", startPage);
        data.put("data_presenter_page_size", pageSize);
        data.put("data_presenter_has_more", hasMore);
        data.put("data_presenter_items", new ArrayList<>(items));
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> data) throws Exception {
        url = (String) data.get("data_presenter_url");
        serial = (String) data.get("data_presenter_serial");
        page = (Integer) data.get("data_presenter_page");
        startPage = (Integer) data.get("data_presenter_start_page");
        pageSize = (Integer) data.get("data_presenter_page_size");
        hasMore = (Boolean) data.get("data_presenter_has_more");
        items.clear();
        items.addAll((ArrayList) data.get("data_presenter_items"));
    }
}
