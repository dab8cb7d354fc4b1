/*
 * Shows a selectable list of shapes and adds a shape layer to the drawing board when one is
 * tapped. The base RecyclerMenuFragment drives the flow: initView starts a load, and the hooks
 * here supply the path, cache mode, order and layout it uses. onInitRecyclerView and
 * onInitRecyclerAdapter set up the grid and the item view for the results. Taps reach onItemClick,
 * which turns the tapped bean and its cell into a new layer.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.shape;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.widget.GridLayoutManager;
import cn.quavatro.base.core.ui.mvp.presenter.BaseDataLoaderPresenter;
import cn.quavatro.base.core.ui.mvp.presenter.DataLoaderPresenter;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.impl.ShapeLayerBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.layer.ShapeBean;
import cn.quavatro.xinyu.module.cell.layer.ShapeItemCell;
import cn.quavatro.xinyu.ui.drawing.fragment.RecyclerMenuFragment;

import java.io.Serializable;

public class ShapeSelectMenuFragment extends RecyclerMenuFragment
{

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        // 数据加载
        this.onReload(view);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int index)
    {
        Serializable item = getAdapter().getItem(index);
        DrawingBoard board = getDrawingBoard();
        // All three checks must pass or the tap is silently ignored: the item must be a ShapeBean,
        // the holder must come from ShapeItemCell, and a board must be attached.
        if(item instanceof ShapeBean && holder instanceof ShapeItemCell.ViewHolder && board != null)
        {
            ShapeBean bean = (ShapeBean) item;
            // Key and url come from the bean, but the shape data is read from the tapped cell's
            // icon view, so the layer gets whatever that cell currently holds.
            board.addLayer(ShapeLayerBean.create(
                    200,
                    bean.getKey(),
                    bean.getUrl(),
                    ((ShapeItemCell.ViewHolder)holder).icon.getShapeData()
            ));
        }
    }

    @Override
    protected BaseDataLoaderPresenter getDataLoaderPresenter()
    {
        return new DataLoaderPresenter<>(this);
    }

    @Override
    protected void onInitRecyclerView(RecyclerView recyclerView, GodRecyclerAdapter adapter)
    {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5, adapter);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onInitRecyclerAdapter(GodRecyclerAdapter adapter)
    {
        adapter.addItemContentView(52);
    }

    @Override
    protected String getDataPath()
    {
        return "app/res/shape";
    }

    @Override
    protected String getDataParams() {
        return "";
    }

    @Override
    protected int getDataCacheMode()
    {
        return 1;
    }

    @Override
    protected int getDataOrder() {
        return 0;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_shape_select_view;
    }

}
