package cn.quavatro.dataview;

import app.presenter.DataPresenter;
import app.presenter.DataPresenterImpl;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import pagehost.ResourcePageHost;

/**
 * Data view activity showing the bean's list from the server with the bean's cells.
 */
public class ItemDataViewActivity extends DataViewActivity<ResourcePageHost> {

    public DataPresenter getDataPresenter() {
        return new DataPresenterImpl();
    }

    @Override
    public ResourcePageHost createPageHost(DataViewBean bean, StatusRefreshLayout layout) {
        return new ResourcePageHost(bean, layout, getDataPresenter());
    }
}
