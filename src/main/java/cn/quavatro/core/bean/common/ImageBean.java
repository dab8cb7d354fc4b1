package cn.quavatro.core.bean.common;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * A picture from the server: the address of the picture (icon), the address it opens (url) and
 * its size in pixels (-1 when unknown).
 */
public class ImageBean extends BaseBean {

    private static final long serialVersionUID = -4417353012870212951L;

    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;
    @SerializedName("w")
    private int w = -1;
    @SerializedName("h")
    private int h = -1;

    public ImageBean() {
    }

    /**
     * A picture that is its own address.
     */
    public ImageBean(String url, int w, int h) {
        this.url = url;
        this.icon = url;
        this.w = w;
        this.h = h;
    }

    /**
     * The picture's address; the url when no separate picture is given.
     */
    public String getIcon() {
        return TextUtils.isEmpty(icon) ? url : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Uri getIconUri() {
        String icon = getIcon();
        return TextUtils.isEmpty(icon) ? null : Uri.parse(icon);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Width over height; 0 when the size is not known.
     */
    public float getAspectRatio() {
        return w > 0 && h > 0 ? w * 1f / h : 0f;
    }

    public boolean isGif() {
        String icon = getIcon();
        return icon != null && icon.toLowerCase().split("\\?")[0].endsWith(".gif");
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getIcon());
    }
}
