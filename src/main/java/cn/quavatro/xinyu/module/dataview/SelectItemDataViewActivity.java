/*
 * Abstract activity base whose data view is a SelectDataView. The view gets a new
 * DataPresenterImpl and this activity as its callback. All four callbacks are empty here, so
 * subclasses override only the events they need.
 */
package cn.quavatro.xinyu.module.dataview;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.DataViewActivity;

import app.data.source.SelectDataView;

import java.util.List;

import app.presenter.DataPresenter;
import app.dataview.DataViewCallback;

import app.presenter.DataPresenterImpl;

public abstract class SelectItemDataViewActivity extends DataViewActivity<SelectDataView> implements DataViewCallback {

    /**
     * Returns a new presenter on each call, and createDataView calls it once for each view it
     * builds.
     */
    public DataPresenter createPresenter() {
        return new DataPresenterImpl();
    }

    @Override
    public void onDataEvent(String source, Object buckets) {

    }

    @Override
    public SelectDataView createDataView(DataViewBean viewHolder, StatusRefreshLayout refreshLayout) {
        SelectDataView view = new SelectDataView(viewHolder, refreshLayout, createPresenter());
        view.setCallback(this);
        return view;
    }

    @Override
    public void onDataResult(String source, boolean success, boolean async, List enableLoad, List loaded) {

    }

    @Override
    public void onDataStatus(String source, boolean success) {

    }

    @Override
    public void onDataError(String source, boolean success, int code, String message) {

    }
}
