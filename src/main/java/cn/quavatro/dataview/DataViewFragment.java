package cn.quavatro.dataview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.HashMap;

import app.dataview.DataViewHost;
import app.menu.ViewSwitcher;
import app.presenter.DataListener;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import statusviews.StatusViewFactory;

/**
 * Fragment showing one data view: the DataViewBean comes from the "data" argument, the status
 * pages are added to the layout's StatusRefreshLayout (R.id.refreshLayout, made when the layout
 * has none) and the host made by createDataView shows the list. The first page is loaded once the
 * view is created, unless saved state was restored. Item taps come to onItemClick/onLongClick.
 * The hooks have several names; each default calls the next, so a page overrides whichever it
 * uses.
 */
public class DataViewFragment<T extends DataViewHost> extends BaseFragment implements CustomRecyclerView.OnLoadListener, DataListener, AdapterView.OnItemLongClickListener {

    public T dataView;
    public DataViewBean dataViewBean;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews(View view) {
        StatusRefreshLayout layout = findRefreshLayout(view);
        DataViewBean bean = getDataViewBean();
        setStatusViews(layout);
        dataView = createDataView(bean, layout);
        if (dataView != null) {
            dataView.setOnItemListener(this);
        }
    }

    /**
     * The layout's StatusRefreshLayout, or a new one filling the rest of the root.
     */
    public StatusRefreshLayout findRefreshLayout(View view) {
        View found = view.findViewById(R.id.refreshLayout);
        if (found instanceof StatusRefreshLayout) {
            return (StatusRefreshLayout) found;
        }
        StatusRefreshLayout layout = new StatusRefreshLayout(view.getContext());
        layout.setId(R.id.refreshLayout);
        if (view instanceof android.widget.LinearLayout) {
            ((ViewGroup) view).addView(layout, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            ((ViewGroup) view).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated2(view);
        if (!isStateRestored()) {
            loadData();
        }
        onPageReady();
    }

    /**
     * Called once the view and its data view exist, before the first load.
     */
    public void onViewCreated2(View view) {
    }

    /**
     * Called after the first load was started or the state restored.
     */
    public void onPageReady() {
    }

    /**
     * The restore (StatefulPage.onPrepare) does not ready the page: onViewCreated calls
     * onPageReady itself, after the first load.
     */
    @Override
    public void onPrepare() {
    }

    public void loadData() {
        if (dataView != null) {
            dataView.reload();
        }
    }

    //---------------------- the bean ----------------------//

    /**
     * The bean, made once by buildDataViewBean.
     */
    public DataViewBean getDataViewBean() {
        if (dataViewBean == null) {
            dataViewBean = buildDataViewBean();
        }
        return dataViewBean;
    }

    public DataViewBean buildDataViewBean() {
        return createDataViewBean();
    }

    /**
     * The "data" argument; an empty bean when there is none.
     */
    public DataViewBean createDataViewBean() {
        Bundle args = getArguments();
        Serializable data = args == null ? null : args.getSerializable("data");
        return data instanceof DataViewBean ? (DataViewBean) data : new DataViewBean();
    }

    //---------------------- the host ----------------------//

    public T createDataView(DataViewBean bean, StatusRefreshLayout layout) {
        return createDataViewAdapter(bean, layout);
    }

    public T createDataViewAdapter(DataViewBean bean, StatusRefreshLayout layout) {
        return createPageHost(bean, layout);
    }

    /**
     * Pages that show a list override this or one of the two names above.
     */
    public T createPageHost(DataViewBean bean, StatusRefreshLayout layout) {
        return null;
    }

    public T getDataView() {
        return dataView;
    }

    public T getPageHost() {
        return dataView;
    }

    public T getResourcePageHost() {
        return dataView;
    }

    public T getDataViewHost() {
        return dataView;
    }

    //---------------------- status pages ----------------------//

    public void setStatusViews(@NonNull ViewSwitcher switcher) {
        initStatusViews(switcher);
    }

    /**
     * The loading page, and empty and error pages that carry the bean's empty text and a reload
     * button.
     */
    public void initStatusViews(@NonNull ViewSwitcher switcher) {
        DataViewBean bean = getDataViewBean();
        String empty = bean == null || bean.getEmptyText() == null ? getString(R.string.string_status_text_empty) : bean.getEmptyText();
        switcher.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        switcher.addPage("empty", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, null, empty, null, null));
        switcher.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                R.string.string_msg_data_load_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
    }

    //---------------------- state ----------------------//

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
        return dataView != null && isRestoreValid(savedInstanceState, data) && dataView.restoreState(data);
    }

    /**
     * Whether the saved state may be taken back; a page whose data can go stale checks it here.
     */
    public boolean isRestoreValid(Bundle state, HashMap<String, Serializable> data) {
        return state != null && data != null;
    }

    @Override
    public void onDestroyView() {
        if (dataView != null) {
            dataView.release();
            dataView = null;
        }
        super.onDestroyView();
    }

    //---------------------- item events ----------------------//

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
