/*
 * Loads items through DataLoaderPresenter, using the path, params, cache mode and order taken from
 * the arguments, and shows them in a linear or grid RecyclerView. The argument bundle is read in
 * onInitRecyclerView, which fills the fields that the loader getters return. Tapping a
 * LayerMenuSelectBean toggles it as the single selection and reports it under the command name
 * plus "click". It then refreshes each row's selected state.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.widget.GridLayoutManager;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.presenter.DataLoaderPresenter;
import cn.quavatro.xinyu.module.bean.layer.LayerMenuSelectBean;
import cn.quavatro.xinyu.ui.drawing.fragment.RecyclerMenuFragment;

import java.io.Serializable;
import java.util.List;

public class ItemSelectMenuFragment extends RecyclerMenuFragment {

    private String mDataPath;
    private String mDataParams;
    private int mDataCacheMode;
    private int mDataOrder;
    /**
     * Item passed in the arguments as the starting selection; resent on status recovery.
     */
    private Serializable mData;
    /**
     * Current selection; it becomes null when the selected item is tapped again.
     */
    private Serializable mSelectData;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // 延迟加载数据
        view.postDelayed(() ->  onReload(view), 160);
    }

    @Override
    protected void onInitRecyclerView(RecyclerView recyclerView, GodRecyclerAdapter adapter) {
        Bundle bundle = getArguments();
        // Missing arguments fall back to an empty Bundle, so every field takes its default: path
        // "path", empty params, cache mode 1, order 1 and one column.
        if (null == bundle) {
            bundle = new Bundle();
        }
        mData = bundle.getSerializable("data");
        mSelectData = mData;
        mDataPath = bundle.getString("path", "path");
        mDataParams = bundle.getString("params", "");
        mDataCacheMode = bundle.getInt("cacheMode", 1);
        mDataOrder = bundle.getInt("order", 1);
        int spanCount = bundle.getInt("spanCount", 1);
        // A span count of 0 or 1 gives a vertical list; larger values give a grid, which is also
        // handed the adapter.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, adapter));
        }

    }

    @Override
    protected void onInitRecyclerAdapter(GodRecyclerAdapter adapter) {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        // Each id in cids is registered as an item content view on the adapter, in array order.
        int[] cids = bundle.getIntArray("cids");
        if (null != cids && cids.length > 0) {
            for (int i = 0; i < cids.length; ++i) {
                adapter.addItemContentView(cids[i]);
            }
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        Serializable data = getAdapter().getItem(position);
        if (null != data && data instanceof LayerMenuSelectBean ) {
            LayerMenuSelectBean selectData = (LayerMenuSelectBean) data;
            // Tapping the selected item clears the selection; tapping any other item selects it.
            mSelectData = selectData.isSelect() ? null : data;
            // The command is getCmd() with "click" appended, e.g. "shapeclick" for the cmd
            // "shape".
            sendMenuDataChange(getCmd() + "click", mSelectData);
            updateSelect();
        }
    }


    @Override
    protected void onStatusRecover() {
        sendMenuDataChange(getCmd() + "click", mData);
    }

    protected void updateSelect() {
        GodRecyclerAdapter adapter = getAdapter();
        if (null == adapter) {
            return;
        }
        // Each LayerMenuSelectBean's updateSelect compares it with mSelectData, and only rows that
        // report a change are redrawn, with the item passed as payload.
        for (int i = 0, l = adapter.getItemCount(); i < l; ++i) {
            Serializable item = adapter.getItem(i);
            if (item instanceof LayerMenuSelectBean && ((LayerMenuSelectBean) item).updateSelect(mSelectData)) {
                adapter.notifyItemChanged(i,item);
            }
        }
    }

    @Override
    public boolean loadDataCompleted(String path, boolean first, boolean hasMore, List<BaseBean> data, List<BaseBean> topData) {

        if (null != data && data.size() > 0) {
            for (BaseBean bean : data) {
                bean.equals(mSelectData);
            }
        }

        if (null != topData && topData.size() > 0) {
            for (BaseBean bean : topData) {
                bean.equals(mSelectData);
            }
        }

        return super.loadDataCompleted(path, first, hasMore, data, topData);
    }

    @Override
    protected String getDataPath() {
        return mDataPath;
    }

    @Override
    protected int getDataCacheMode() {
        return mDataCacheMode;
    }

    @Override
    protected String getDataParams() {
        return mDataParams;
    }

    @Override
    protected int getDataOrder() {
        return mDataOrder;
    }

    @Override
    protected BaseDataLoaderPresenter getDataLoaderPresenter() {
        return new DataLoaderPresenter<>(this);
    }

    /**
     * Short form with empty params, cache mode 1 and order 0; order 0 differs from the default of
     * 1 used when the key is absent.
     */
    public static Bundle getBundle(String cmd, String title, Serializable data, int[] cids, String path, int spanCount) {
       return getBundle(cmd, title, data, cids, path, spanCount, "", 1, 0);
    }

    /**
     * The keys written here must match those read in onInitRecyclerView and onInitRecyclerAdapter.
     */
    public static Bundle getBundle(String cmd, String title, Serializable data, int[] cids, String path, int spanCount, String params, int cacheMode, int order) {
        Bundle bundle = RecyclerMenuFragment.getBundle(cmd, title);
        bundle.putSerializable("data", data);
        bundle.putIntArray("cids", cids);
        bundle.putString("path", path);
        bundle.putInt("spanCount", spanCount);
        bundle.putString("params", params);
        bundle.putInt("cacheMode", cacheMode);
        bundle.putInt("order", order);
        return bundle;
    }

}
