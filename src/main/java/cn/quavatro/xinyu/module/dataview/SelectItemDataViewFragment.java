/*
 * Fragment counterpart of the select data-view activity. It builds a SelectDataView with a new
 * DataPresenterImpl and registers itself as the callback. Its data, result, status and error
 * callbacks do nothing here, so subclasses override the ones they use.
 */
package cn.quavatro.xinyu.module.dataview;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.DataViewFragment;

import app.data.source.SelectDataView;

import java.util.List;

import app.presenter.DataPresenter;
import app.dataview.DataViewCallback;

import app.presenter.DataPresenterImpl;

public class SelectItemDataViewFragment extends DataViewFragment<SelectDataView> implements DataViewCallback {
    /**
     * A new presenter is made for each data view, so views do not share presenter state.
     */
    public DataPresenter createPresenter() {
        return new DataPresenterImpl();
    }

    @Override
    public SelectDataView createDataView(DataViewBean viewHolder, StatusRefreshLayout refreshLayout) {
        SelectDataView view = new SelectDataView(viewHolder, refreshLayout, createPresenter());
        view.setCallback(this);
        return view;
    }

    @Override
    public void onDataEvent(String source, Object buckets) {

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
