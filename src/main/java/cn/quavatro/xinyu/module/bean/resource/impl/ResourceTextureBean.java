/*
 * Texture resource entry with a thumbnail under "t" and an integer mode under "m". The preview
 * uses the thumbnail when it is non-empty and otherwise falls back to the parent's preview.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import com.google.gson.annotations.SerializedName;

public class ResourceTextureBean extends ResourceBean {

    private static final long serialVersionUID = -5863794831518685208L;

    @SerializedName("t")
    private String thumb;

    /**
     * The mode is returned exactly as stored, and no range is enforced here.
     */
    @SerializedName("m")
    private int mode;

    public int getMode() {
        return mode;
    }

    @Override
    public String getPreviewUri() {
        // An empty thumbnail string counts as absent, the same as null.
        return thumb != null && !thumb.isEmpty() ?  thumb : super.getPreviewUri();
    }

    public String getThumb() {
        return thumb;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
