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
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;

/**
 * Fragment showing one data view: the DataViewBean comes from the "data" argument, the status
 * pages are added to the layout's StatusRefreshLayout (R.id.refreshLayout, made when the layout
 * has none) and the host made by createDataView shows the list. The first page is loaded once the
 * view is created, unless saved state was restored. Item taps come to onItemClick/onLongClick.
 * The hooks (createDataView, setStatusViews and the names they call) are DataViewPage's.
 */
public class DataViewFragment<T extends DataViewHost> extends BaseFragment implements DataViewPage<T>, AdapterView.OnItemLongClickListener {

    public T dataView;
    public DataViewBean dataViewBean;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews(View view) {
        dataView = setUpDataView(findRefreshLayout(view));
    }

    /**
     * The layout's StatusRefreshLayout, or a new one filling the rest of the root.
     */
    public StatusRefreshLayout findRefreshLayout(View view) {
        View found = view.findViewById(R.id.refreshLayout);
        if (found instanceof StatusRefreshLayout) {
            return (StatusRefreshLayout) found;
        }
        return DataViewPage.addRefreshLayout(view.getContext(), (ViewGroup) view);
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

    //---------------------- state ----------------------//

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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
