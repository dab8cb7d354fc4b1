/*
 * Adds a layer to the drawing board on each tap instead of tracking a selection. Shapes use the
 * shape data held by the cell's icon, and stickers use the sticker URL and ratio. Both
 * sendMenuDataChange overloads are empty, so this menu reports nothing upward, not even on status
 * recovery.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.impl.ShapeLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.StickerLayerBean;
import cn.quavatro.xinyu.module.bean.layer.ShapeBean;
import cn.quavatro.xinyu.module.bean.layer.StickerBean;
import cn.quavatro.xinyu.module.cell.layer.ShapeItemCell;

import java.io.Serializable;

public class LayerSelectAddMenuFragment extends ItemSelectMenuFragment {

    @Override
    protected void initView(View view) {
        super.initView(view);
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        Serializable data = getAdapter().getItem(position);
        DrawingBoard board = getDrawingBoard();
        // With no board or no item, the tap is ignored.
        if (null == board || null == data ) {
            return;
        }

        // A shape also needs a ShapeItemCell holder, because its shape data comes from the
        // holder's icon view; with another holder type nothing is added.
        if (data instanceof ShapeBean && holder instanceof ShapeItemCell.ViewHolder) {
            ShapeBean bean = (ShapeBean) data;
            board.addLayer(ShapeLayerBean.create(200, bean.getKey(), bean.getUrl(), ((ShapeItemCell.ViewHolder) holder).icon.getShapeData()));
        } else if (data instanceof StickerBean) {
            StickerBean bean = (StickerBean) data;
            board.addLayer(StickerLayerBean.create(200, bean.getUrl(),  bean.getRatio()));
        }
    }


    public static Bundle getShapeBundle() {
       // Five-column grid loaded from "app/res/shape" with no starting selection.
       return getBundle("shape", "添加图形", null, new int[]{52}, "app/res/shape", 5);
    }


    public static Bundle getStickerBundle() {
        // Same setup as the shape menu, but loaded from "app/res/sticker".
        return getBundle("sticker", "添加贴纸", null, new int[]{55}, "app/res/sticker", 5);
    }

    @Override
    protected void sendMenuDataChange(Object data) {
        // 不发送任何状态
    }

    @Override
    protected void sendMenuDataChange(String cmd, Object data) {
        // 不发送任何状态
    }
}
