/*
 * Layer resource entry with a thumbnail under "t" and a ratio under "r". The preview is the raw
 * thumbnail with no fallback, so it may be null, and the ratio is returned unclamped.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import android.text.TextUtils;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import com.google.gson.annotations.SerializedName;

public class ResourceLayerBean extends ResourceBean {

    private static final long serialVersionUID = 727388081143456409L;

    @SerializedName("t")
    private String thumb;

    @SerializedName("r")
    private int ratio;

    @Override
    public String getPreviewUri() {
        return thumb;
    }

    public int getRatio() {
        return ratio;
    }

    @Override
    public String getResourceUri() {
        // When the inherited URI is null or empty, an address is built from a fixed
        // resource-element endpoint with the numeric id appended; otherwise the URI is returned
        // unchanged.
        return TextUtils.isEmpty(getUri()) ? "https://resources.example/api/rest/app/resource_element/" + getId() : getUri();
    }

    public String getThumb() {
        return thumb;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
