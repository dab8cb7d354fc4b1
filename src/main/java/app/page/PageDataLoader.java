package app.page;

import cn.quavatro.core.bean.ResultItemsModel;

import app.presenter.DataPresenter;

/**
 * DataPresenter whose pages come from loadPage, run on an io thread.
 */
public abstract class PageDataLoader extends DataPresenter {

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        return loadPage(isCacheData, url, page, serial, isPull, pageSize);
    }

    public abstract ResultItemsModel loadPage(boolean cache, String url, int page, String serial, boolean pull, int pageSize);
}
