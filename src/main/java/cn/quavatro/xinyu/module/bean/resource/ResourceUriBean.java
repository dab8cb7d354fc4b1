/*
 * Holds a resource address and an optional thumbnail, read by Gson from the short keys "u" and
 * "t", and turns them into an Android Uri for previewing. getPreviewUri tries the thumbnail first,
 * then the address, and swaps in the signed-in user's avatar when the address is the avatar
 * placeholder key.
 */
package cn.quavatro.xinyu.module.bean.resource;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.core.bean.user.UserToken;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.account.AccountManager;

public class ResourceUriBean implements Serializable {

    @SerializedName("u")
    private String uri;

    @SerializedName("t")
    private String thumb;

    public ResourceUriBean() {

    }

    public ResourceUriBean(String uri, String thumb) {
        this.uri = uri;
        this.thumb = thumb;
    }

    /**
     * Returns null when the thumbnail is absent or empty and the resolved path is also null or
     * empty, so callers must handle having no preview.
     */
    public Uri getPreviewUri() {
        if(thumb != null && !thumb.isEmpty()){
            return Uri.parse(thumb);
        }
        String path = uri;
        // Placeholder key resolved to the current user's avatar
        if("_&%useravatar%&_".equalsIgnoreCase(uri)){
            UserToken userToken = AccountManager.getInstance().getUserToken();
            if(userToken != null && !TextUtils.isEmpty(userToken.getAvatar())){
                path = userToken.getAvatar();
            } else {
                path = "asset://android_asset/ic_launcher_playstore.jpg";
            }
        }
        return path != null && !path.isEmpty() ? Uri.parse(path) : null;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUri() {
        return uri;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
