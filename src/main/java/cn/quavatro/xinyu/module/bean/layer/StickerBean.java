package cn.quavatro.xinyu.module.bean.layer;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * Sticker entry of the add-layer menu: the image url and its width to height ratio.
 */
public class StickerBean extends BaseBean {

    @SerializedName("url")
    private String url;
    @SerializedName("ratio")
    private float ratio;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
