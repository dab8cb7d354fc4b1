/*
 * Layer that shows an image from its bean's uri, stretched to fill its bounds. The image is set
 * after LayerView places the layer, and no sticker fields are written back on measure.
 */
package cn.quavatro.drawing.board.layer.impl;

import android.content.Context;
import android.view.ViewGroup;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.bean.layer.impl.StickerLayerBean;
import cn.quavatro.drawing.board.layer.LayerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class StickerLayer extends LayerView<StickerLayerBean> {

    private SimpleDraweeView mIcon;

    public StickerLayer(Context context, StickerLayerBean data) {
        super(context, data);
        mIcon = new SimpleDraweeView(getContext());
        // FIT_XY stretches the image to the layer's size and ignores its aspect ratio.
        mIcon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        addView(mIcon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void addToBoard(ViewGroup board, float scale, int width, int height) {
        super.addToBoard(board, scale, width, height);
        ELog.w("addToBoard:" + getData().getUri());
        // The image is loaded only after placement, each time addToBoard runs.
        mIcon.setImageURI(getData().getUri());
    }

    @Override
    protected void onMeasureLayerData(StickerLayerBean data, int w, int h, float scale) {

    }
}
