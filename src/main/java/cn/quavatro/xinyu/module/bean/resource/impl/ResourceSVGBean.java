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
}
