/*
 * Image resource entry with an optional thumbnail under "t" and an aspect ratio under "r". The
 * preview is resolved in order: the thumbnail, then the avatar placeholder, then the parent's
 * preview.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import android.text.TextUtils;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import com.google.gson.annotations.SerializedName;

import app.account.AccountManager;

public class ResourceImageBean extends ResourceBean {

    private static final long serialVersionUID = -5802210844574424693L;

    @SerializedName("t")
    private String thumb;

    @SerializedName("r")
    private int ratio;

    public ResourceImageBean() {

    }

    public ResourceImageBean(String url, String thumb, int ratio) {
        // The URL goes through the inherited setUri because the address field belongs to
        // ResourceBean.
        setUri(url);
        this.thumb = thumb;
        this.ratio = ratio;
    }

    @Override
    public String getPreviewUri() {
        if(thumb != null && !thumb.isEmpty()){
            return thumb;
        }
        // Placeholder key resolved to the current user's avatar
        if("_&%useravatar%&_".equalsIgnoreCase(getUri())){
            UserToken userToken = AccountManager.getInstance().getUserToken();
            return userToken != null && !TextUtils.isEmpty(userToken.getAvatar()) ? userToken.getAvatar()
                    : "asset://android_asset/ic_launcher_playstore.jpg";
        }
        return super.getPreviewUri();
    }

    public int getRatio() {
        // A zero or negative ratio, including an unset field, is read as 100; for example, a
        // stored -5 gives 100 and 150 stays 150, while setRatio keeps the raw value.
        return ratio <= 0 ? 100 : ratio;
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
