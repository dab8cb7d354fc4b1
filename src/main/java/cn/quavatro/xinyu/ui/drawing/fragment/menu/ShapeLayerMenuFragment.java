/*
 * Shows one color swatch for each path color of a shape layer, in a single horizontal row, and
 * lets the user recolor a swatch. setLayerView refills the adapter's "data" list from the layer's
 * path colors, and closes the menu when the layer has none. Tapping a swatch opens the color
 * select menu and passes the swatch position as its type string. onMenuDataChange parses that
 * string back into an index, then updates both the swatch bean and the layer's shape color at that
 * index. The adapter is released in onDestroy.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.layer.impl.ShapeLayer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.CustomRecyclerView;
import cn.quavatro.xinyu.module.bean.layer.ColorBean;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorPickerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorSelectMenuFragment;

import java.util.List;

/**
 * 图形图层操作
 */
public class ShapeLayerMenuFragment extends LayerMenuFragment<ShapeLayer> implements CustomRecyclerView.OnItemClickListener {

    private GodRecyclerAdapter mAdapter;
    private CustomRecyclerView mCustomRecyclerView;

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.tooolbar).setVisibility(View.GONE);
        // The adapter keeps its items under the "data" key; initData fills that same list and
        // getItem reads from it.
        mAdapter = new GodRecyclerAdapter(getContext(), this, "data");
        mAdapter.addItemContentView(53);
        mCustomRecyclerView = view.findViewById(R.id.recyclerView);
        mCustomRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        mCustomRecyclerView.setHasFixedSize(true);
        mCustomRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_recycler_horizontal_view;
    }

    @Override
    public void setLayerView(ShapeLayer layerView) {
        super.setLayerView(layerView);
        // Refreshes the swatches each time a new layer is attached; initData does not read the
        // bundle, so null is passed.
        initData(layerView,null);
    }

    @Override
    protected void initData(View view, Bundle bundle) {
        ShapeLayer layer = getLayerView();
        // Returns early when called before initView has built the adapter or before a layer is
        // set; the item click listener is attached only after this check.
        if (mAdapter == null || layer == null){
            return;
        }
        mCustomRecyclerView.setOnItemClickListener(this);
        List<Integer> colors = layer.getPathColors();
        // A layer with no path colors leaves nothing to edit, so the menu pops itself off the back
        // stack.
        if (colors == null || colors.size() < 1){
            popBackStack();
            return;
        }
        // Old swatches are cleared first so that switching layers does not append to the previous
        // list; one notifyDataSetChanged after refilling redraws it.
        mAdapter.clear(false);
        // 填充数据
        for (Integer color:colors) {
            mAdapter.getDatas("data").add(new ColorBean(color));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuDataChange(String key, String type, boolean change, Object data) {
        ShapeLayer layer = getLayerView();
        if (layer == null){
            return;
        }
        // 修改图形颜色
        if (ColorSelectMenuFragment.class.getSimpleName().equals(key)) {
            // The type holds the position string sent by onItemClick, e.g. "2" becomes index 2,
            // which addresses both the adapter item and the layer's shape color.
            int index = Integer.parseInt(type);
            ColorBean bean = (ColorBean) mAdapter.getItem(index);
            Integer color = (Integer) data;
            bean.setColor(color);
            layer.setShapeColor(index,color);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        ELog.w("onItemClick:");
        if(mAdapter == null){
            return;
        }
        ColorBean bean = (ColorBean) mAdapter.getItem(position);
        ELog.w("onItemClick:"+bean);
        // 修改颜色
        showMenuFragment(
                ColorSelectMenuFragment.class.getSimpleName(),
                ColorPickerMenuFragment.getBundle(position+"","修改颜色",bean.getColor())
        );
    }

    @Override
    public void onLongClick(View view, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onDestroy() {
        if (mAdapter != null){
            // Once mAdapter is null, onItemClick and initData return without touching it.
            mAdapter.exit();
            mAdapter = null;
        }
        super.onDestroy();
    }
}
