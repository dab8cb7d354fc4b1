/*
 * Lists a shape layer's path colors as swatches in a five-column grid and lets the user change
 * each one. initData wraps each color from the layer in a ColorBean in the adapter's "data" list,
 * or pops the menu when the layer has no colors. Tapping a swatch opens the color select menu with
 * the swatch position as its type string. onMenuDataChange turns that string back into an index
 * and writes the chosen color to both the bean and the layer's shape at that index.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.widget.GridLayoutManager;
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
public class ShapeLayerMenuFragmentBak extends LayerMenuFragment<ShapeLayer> implements CustomRecyclerView.OnItemClickListener {

    private GodRecyclerAdapter mAdapter;
    private CustomRecyclerView mCustomRecyclerView;

    @Override
    protected void initView(View view) {
        mAdapter = new GodRecyclerAdapter(getContext(), this, "data");
        mAdapter.addItemContentView(53);
        mCustomRecyclerView = view.findViewById(R.id.recyclerView);
        // The grid layout manager receives the adapter as well as the span count of 5.
        mCustomRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),5,mAdapter));
        mCustomRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_shape_layer;
    }

    @Override
    protected void initData(View view, Bundle bundle) {
        ShapeLayer layer = getLayerView();
        // Nothing is filled in until both the adapter created in initView and a layer exist.
        if (mAdapter == null || layer == null){
            return;
        }
        mCustomRecyclerView.setOnItemClickListener(this);
        List<Integer> colors = layer.getPathColors();
        // With no path colors there is nothing to edit, so the menu closes itself.
        if (colors == null || colors.size() < 1){
            popBackStack();
            return;
        }
        // Clearing before refilling keeps a second call from duplicating the swatches.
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
            // Parsing works because onItemClick sends position+"" as the type, e.g. position 0
            // gives "0" and index 0.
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
            // After this, onItemClick and initData see a null adapter and return early.
            mAdapter.exit();
            mAdapter = null;
        }
        super.onDestroy();
    }
}
