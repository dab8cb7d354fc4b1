package cn.quavatro.xinyu.module.bean.resource.impl;

import com.google.gson.annotations.SerializedName;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

/**
 * A vector (SVG) element, with a picture thumb when the server has one; otherwise its file is
 * drawn as its preview.
 */
public class ResourceSVGBean extends ResourceBean {

    private static final long serialVersionUID = 5208437791130325576L;

    @SerializedName("t")
    private String thumb;

    /**
     * Width to height times 100 (150 for 3:2); below 1 when the server gave none.
     */
    @SerializedName("r")
    private int ratio;

    public ResourceSVGBean() {
    }

    public ResourceSVGBean(String uri) {
        setUri(uri);
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
}
