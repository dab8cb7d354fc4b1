/*
 * Toggles vertical and horizontal flipping of a sticker layer from two text buttons. initData
 * reads the current scaleX and scaleY from the bundle and treats a value below -0.9 as flipped.
 * updateFlipStatus then colors each button, stores the flipped state in the button's tag, and
 * writes a scale of -1 or 1 to the layer. A click reads the tag and applies its negation, so
 * initData must run before any click for the tags to hold Booleans.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.drawing.board.layer.impl.StickerLayer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;

/**
 * 贴纸图层菜单
 */
public class StickerLayerMenuFragment extends LayerMenuFragment<StickerLayer> implements View.OnClickListener {

    private TextView mFlipVertical,mFlipHorizontal;
    private float mScaleX,mScaleY;


    @Override
    protected void initView(View view) {
        mFlipVertical = view.findViewById(R.id.id_flip_vertical);
        mFlipHorizontal = view.findViewById(R.id.id_flip_horizontal);
        mFlipVertical.setOnClickListener(this);
        mFlipHorizontal.setOnClickListener(this);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_sticker_layer;
    }

    @Override
    protected void initData(View view, Bundle bundle) {
        if (mFlipHorizontal == null){
            return;
        }
        mScaleX = bundle.getFloat("scaleX",1f);
        mScaleY = bundle.getFloat("scaleY",1f);
        // The -0.9 threshold counts a scale of -1 as flipped, while 1 or a missing value (default
        // 1f) is not.
        updateFlipStatus(true,mScaleX < -0.9);
        updateFlipStatus(false,mScaleY < -0.9);
    }

    @Override
    public void onMenuDataChange(String key, String type, boolean change, Object data) {

    }

    private void updateFlipStatus(boolean horizontal,boolean selected){
        int color = getResources().getColor(selected?R.color.layer_menu_text:R.color.layer_menu_text_tip);
        // 更新状态
        float scale = selected ? -1:1;
        if (horizontal){
            // 水平翻转
            mFlipHorizontal.setTextColor(color);
            mFlipHorizontal.setTag(selected);
            getLayerView().setScaleX(scale);
        }else {
            mFlipVertical.setTextColor(color);
            mFlipVertical.setTag(selected);
            getLayerView().setScaleY(scale);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_flip_vertical){
            // 翻转图形
            updateFlipStatus(false,!(boolean)mFlipVertical.getTag());
        }else if (v.getId() == R.id.id_flip_horizontal){
            // 翻转图形
            updateFlipStatus(true,!(boolean)mFlipHorizontal.getTag());
        }
    }

}
