package cn.quavatro.dataview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.HashMap;

import app.dataview.DataViewHost;
import app.menu.ViewSwitcher;
import app.presenter.DataListener;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import statusviews.StatusViewFactory;

/**
 * Activity form of DataViewFragment: the DataViewBean comes from the "data" extra, and the first
 * page loads once the state is restored (or there was none).
 */
public class DataViewActivity<T extends DataViewHost> extends BaseActivity implements CustomRecyclerView.OnLoadListener, DataListener {

    public T dataView;
    public DataViewBean dataViewBean;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews() {
        StatusRefreshLayout layout = findRefreshLayout();
        DataViewBean bean = getDataViewBean();
        setStatusViews(layout);
        dataView = createDataView(bean, layout);
        if (dataView != null) {
            dataView.setOnItemListener(this);
        }
    }

    /**
     * The layout's StatusRefreshLayout, or a new one filling the rest of the content.
     */
    public StatusRefreshLayout findRefreshLayout() {
        View found = findViewById(R.id.refreshLayout);
        if (found instanceof StatusRefreshLayout) {
            return (StatusRefreshLayout) found;
        }
        StatusRefreshLayout layout = new StatusRefreshLayout(this);
        layout.setId(R.id.refreshLayout);
        ViewGroup content = findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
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

    public void loadData() {
        if (dataView != null) {
            dataView.reload();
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

    public T createDataView(DataViewBean bean, StatusRefreshLayout layout) {
        return createDataViewAdapter(bean, layout);
    }

    public T createDataViewAdapter(DataViewBean bean, StatusRefreshLayout layout) {
        return createPageHost(bean, layout);
    }

    public T createPageHost(DataViewBean bean, StatusRefreshLayout layout) {
        return null;
    }

    public T getDataView() {
        return dataView;
    }

    public void setStatusViews(@NonNull ViewSwitcher switcher) {
        initStatusViews(switcher);
    }

    public void initStatusViews(@NonNull ViewSwitcher switcher) {
        DataViewBean bean = getDataViewBean();
        String empty = bean == null || bean.getEmptyText() == null ? getString(R.string.string_status_text_empty) : bean.getEmptyText();
        switcher.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        switcher.addPage("empty", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, null, empty, null, null));
        switcher.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                R.string.string_msg_data_load_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> data) {
        if (dataView == null) {
            return false;
        }
        try {
            dataView.saveState(data);
            return true;
        } catch (Exception e) {
            return false;
        }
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

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }
}
