/*
 * Turns DataPresenter's page request into a subclass hook: loadItems passes every argument
 * unchanged to onExecuteLoadData, so subclasses only supply how one page is fetched.
 */
package dataloader;

import cn.quavatro.core.bean.ResultItemsModel;

import app.presenter.DataPresenter;
import callback.DataCallback;

/**
 * DataPresenter whose pages come from onExecuteLoadData, run on an io thread.
 */
public abstract class BaseDataLoader extends DataPresenter {

    public BaseDataLoader() {
        super();
    }

    public BaseDataLoader(DataCallback callback) {
        super(callback);
    }

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        // isCacheData, isPull and pageSize arrive as cache, pull and limit, and the subclass's
        // result, null included, is returned as it is.
        return onExecuteLoadData(isCacheData, url, page, serial, isPull, pageSize);
    }

    public abstract ResultItemsModel onExecuteLoadData(boolean cache, String url, int page, String serial, boolean pull, int limit);
}
