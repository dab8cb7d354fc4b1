package cn.quavatro.dataview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;


import java.io.Serializable;
import java.util.HashMap;

import app.dataview.DataViewHost;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;

/**
 * Activity form of DataViewFragment: the DataViewBean comes from the "data" extra, and the first
 * page loads once the state is restored (or there was none). The hooks are DataViewPage's.
 */
public class DataViewActivity<T extends DataViewHost> extends BaseActivity implements DataViewPage<T> {

    public T dataView;
    public DataViewBean dataViewBean;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews() {
        dataView = setUpDataView(findRefreshLayout());
    }

    /**
     * The layout's StatusRefreshLayout, or a new one filling the rest of the content.
     */
    public StatusRefreshLayout findRefreshLayout() {
        View found = findViewById(R.id.refreshLayout);
        if (found instanceof StatusRefreshLayout) {
            return (StatusRefreshLayout) found;
        }
        ViewGroup content = findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        StatusRefreshLayout layout = DataViewPage.addRefreshLayout(this, root instanceof ViewGroup ? (ViewGroup) root : null);
        if (!(root instanceof ViewGroup)) {
            setContentView(layout);
        }
        return layout;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (!isStateRestored()) {
            loadData();
        }
    }

    public DataViewBean getDataViewBean() {
        if (dataViewBean == null) {
            dataViewBean = createDataViewBean();
        }
        return dataViewBean;
    }

    /**
     * The "data" extra; an empty bean when there is none.
     */
    public DataViewBean createDataViewBean() {
        Intent intent = getIntent();
        Serializable data = intent == null ? null : intent.getSerializableExtra("data");
        return data instanceof DataViewBean ? (DataViewBean) data : new DataViewBean();
    }

    public T getDataView() {
        return dataView;
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
        return dataView != null && dataView.restoreState(data);
    }

    @Override
    public void onDestroy() {
        if (dataView != null) {
            dataView.release();
            dataView = null;
        }
        super.onDestroy();
    }
}
