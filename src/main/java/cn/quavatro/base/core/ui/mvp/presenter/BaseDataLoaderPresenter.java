/*
 * A paging presenter that keeps the list address, page number, server cursor ("base"), sort order,
 * query params and cache mode. It survives recreation through the Bundle. loadFirstData resets
 * paging and starts a load, and loadNetData continues paging. Each load may be answered from the
 * cache, and otherwise the loadDataList hook answers it. Every result goes through onResultNext,
 * which updates the cursor, page and end-of-data flag only when the view accepts the result. Cache
 * entries use keys built from all request parameters.
 */
package cn.quavatro.base.core.ui.mvp.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.core.cache.CacheEngine;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;

public abstract class BaseDataLoaderPresenter<T extends DataLoaderInterfaceView> extends BasePresenter<T> {
    /**
     * Mode 1 is the default. A value above 10 makes loadNetData try the cache before loading.
     */
    private int cacheMode = 1;
    private String path = null;
    /**
     * The cursor returned by the server in each successful result and sent with the next page
     * request.
     */
    private String base = "";
    private int order = 0;

    private int page = 0;
    /**
     * Cleared when the server answers code 1 and the view accepts it. After that, non-first loads
     * report no data instead of requesting.
     */
    private boolean hasData = true;
    private String params = "";

    public BaseDataLoaderPresenter(DataLoaderInterfaceView view) {
        super((T) view);
        this.page = 0;
        this.hasData = true;
        this.path = null;
        this.order = 0;
        this.params = "";
    }

    /**
     * Saves every paging field except nothing; if a key is missing on restore, the String fields
     * come back null.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("data_loader_base", this.base);
        outState.putString("data_loader_params", this.params);
        outState.putInt("data_loader_order", this.order);
        outState.putInt("data_loader_page", this.page);
        outState.putBoolean("data_loader_hasdata", this.hasData);
        outState.putString("data_loader_path", this.path);
        outState.putInt("data_loader_cache_mode", this.cacheMode);
    }

    public void onInitInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.params = savedInstanceState.getString("data_loader_params");
            this.page = savedInstanceState.getInt("data_loader_page", 0);
            this.order = savedInstanceState.getInt("data_loader_order", 0);
            this.hasData = savedInstanceState.getBoolean("data_loader_hasdata", true);
            this.path = savedInstanceState.getString("data_loader_path");
            this.base = savedInstanceState.getString("data_loader_base");
            this.cacheMode = savedInstanceState.getInt("data_loader_cache_mode", 1);
        }
    }

    public void loadFirstData(String rurl, boolean fulldata) {
        loadFirstData(rurl, fulldata, 1);
    }

    public void loadFirstData(String rurl, boolean fulldata, int cacheMode) {
        loadFirstData(rurl, fulldata, cacheMode, 0, "");
    }

    /**
     * Resets the page to 0, empties the cursor and re-enables paging, so the request always starts
     * from the top. For example, loadFirstData(url, false) uses mode 1, order 0 and empty params.
     */
    public void loadFirstData(String rurl, boolean fulldata, int cacheMode, int order, String params) {
        this.base = "";
        this.path = rurl;
        this.page = 0;
        this.hasData = true;
        this.cacheMode = cacheMode;
        this.order = order;
        this.params = params;
        loadNetData(true, fulldata);
    }

    public void loadNetData() {
        loadNetData(false, false);
    }

    public int getPage() {
        return this.page;
    }

    public boolean isHasData() {
        return this.hasData;
    }

    public String getPath() {
        return this.path;
    }

    public String getBase() {
        return this.base;
    }

    public int getCacheMode() {
        return this.cacheMode;
    }

    protected void loadNetData(boolean first, boolean fulldata) {
        // A missing address is reported as error code -1 without any request.
        if (TextUtils.isEmpty(this.path)) {
            this.mInterfaceView.loadDataError(this.path, first, -1, "服务地址获取失败...");
        } else if (first || this.hasData) {
            String rurl = this.path;
            // On a cache hit the result goes straight to onResultNext and loadDataList is skipped.
            // On a miss it falls through to loadDataList.
            if (this.cacheMode > 10) {
                ResultItemsModel model = getCache(getCacheName(rurl, this.page, this.base, fulldata, this.order, this.params));
                if (model != null) {
                    ELog.e("获取加载缓存");
                    onResultNext(rurl, first, fulldata, model);
                    return;
                }
            }
            loadDataList(first, rurl, this.page, this.base, fulldata, this.order, this.params);
        } else {
            this.mInterfaceView.loadNotData(this.path, first);
        }
    }

    protected void onResultNext(String rurl, boolean first, boolean fulldata, ResultItemsModel model) {
        if (model == null) {
            this.mInterfaceView.loadDataError(rurl, first, -1, "未知错误，数据加载失败！");
        } else if (model.getCode() == 0) {
            this.base = model.getBase();
            // The description header is delivered only on a first load that asked for full data.
            if (first && fulldata && model.getDesc() != null) {
                this.mInterfaceView.initViewDescInfo(this.path, model.getDesc());
            }
            // The page advances only if the view returns true, so a rejected page is requested
            // again next time.
            if (this.mInterfaceView.loadDataCompleted(rurl, first, model.isHasData(), model.getData(), model.getHeader())) {
                this.page++;
            }
        } else if (model.getCode() == 1) {
            if (this.mInterfaceView.loadNotData(rurl, first)) {
                this.hasData = false;
            }
        } else {
            // Appending "" turns a null message into the text "null".
            this.mInterfaceView.loadDataError(rurl, first, model.getCode(), model.getMsg() + "");
        }
    }

    protected abstract void loadDataList(boolean first, String rurl, int page, String base, boolean fulldata, int order, String params);

    public String getCacheName(String rurl, int page, String base, boolean fulldata, int order, String params) {
        // Example: ("list", 2, "abc", true, 0, "") gives "list_2_abc_true_0_". A null base or
        // params is formatted as "null".
        return String.format("%s_%d_%s_%b_%d_%s", new Object[]{rurl, Integer.valueOf(page), base, Boolean.valueOf(fulldata), Integer.valueOf(order), params});
    }

    public ResultItemsModel getCache(String name) {
        try {
            ELog.e("获取缓存：" + name);
            // Entries are stored under the "list_data_" prefix. Any failure, including a wrong
            // stored type, is treated as a cache miss and returns null.
            return (ResultItemsModel) getCache().get("list_data_" + name);
        } catch (Exception e) {
            ELog.e("获取缓存失败：" + e.getMessage());
            return null;
        }
    }

    public void setCache(String name, ResultItemsModel model, int time) {
        // Written asynchronously with no completion callback, so an immediate read may not see the
        // entry yet.
        getCache().setAsync("list_data_" + name, model, time, null);
    }

    protected CacheEngine getCache() {
        return BaseApp.getApp().getCache();
    }

    public void exit() {
    }
}
