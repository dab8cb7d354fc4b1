/*
 * Layer data for a sticker given by a uri and a width-to-height ratio; validity only requires a
 * non-empty uri. create sizes the layer from the ratio and sets both coordinates to
 * Integer.MIN_VALUE.
 */
package cn.quavatro.drawing.board.bean.layer.impl;

import android.text.TextUtils;

import cn.quavatro.drawing.board.bean.layer.LayerBean;

public class StickerLayerBean extends LayerBean {
    private static final long serialVersionUID = -8781170751808246353L;
    private String uri;
    private float ratio;
    protected StickerLayerBean() {
        // Cate 4 is the code parseJson maps to this class.
        super(4);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(uri);
    }

    public static StickerLayerBean create(int size, String uri,float ratio){
        if (TextUtils.isEmpty(uri)){return null;}
        StickerLayerBean layer = new StickerLayerBean();
        // Unlike the image and shape factories, there is no 200 minimum. With size 200, a ratio
        // below 0.001 (including 0 and negatives) or exactly 1 gives 200x200, ratio 4 gives
        // 200x50, and ratio 0.25 gives 50x200.
        if (ratio < 0.001){//错误
            layer.setW(size);
            layer.setH(size);
        }else if (ratio > 1){ //宽一些
            layer.setW(size);
            layer.setH(size/ratio);
        }else if (ratio < 1){
            layer.setH(size);
            layer.setW(size * ratio);
        }else {
            layer.setW(size);
            layer.setH(size);
        }
        layer.setUri(uri);
        // The ratio is stored as passed, even when it fell through to the square case.
        layer.setRatio(ratio);
        layer.setX(Integer.MIN_VALUE);
        layer.setY(Integer.MIN_VALUE);
        return layer;
    }

}
