package cn.quavatro.core.component.media.ed.bean;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.bean.common.ImageBean;

import com.google.gson.annotations.SerializedName;

/**
 * A splash served by the app's own media server: its id (sent back with click and exposure
 * reports), title, picture, and what a tap does: open url, or for an app launch params or else
 * download the app from url.
 */
public class SplashMediaBean extends BaseBean {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private ImageBean image;
    @SerializedName("url")
    private String url;
    @SerializedName("params")
    private String params;
    @SerializedName("is_app")
    private boolean app;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ImageBean getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public boolean isApp() {
        return app;
    }

    /**
     * A splash needs a picture to show.
     */
    @Override
    public boolean isValid() {
        return image != null && !TextUtils.isEmpty(image.getUrl());
    }
}
