package datasource;

import cn.quavatro.core.bean.ResultItemsModel;

import app.presenter.DataPresenter;

/**
 * DataPresenter whose pages come from onLoadData, run on an io thread.
 */
public abstract class BaseDataSource extends DataPresenter {

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        return onLoadData(isCacheData, url, page, serial, isPull, pageSize);
    }

    public abstract ResultItemsModel onLoadData(boolean cache, String url, int page, String serial, boolean pull, int pageSize);
}
