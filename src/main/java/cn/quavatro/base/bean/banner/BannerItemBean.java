package cn.quavatro.base.bean.banner;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * One banner: its picture (icon url), its title and the link (url) it opens when tapped.
 */
public class BannerItemBean extends BaseBean {

    @SerializedName("title")
    private String title;
    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;

    public BannerItemBean() {
    }

    public BannerItemBean(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The picture as a Uri; null when there is none.
     */
    public Uri getIconUri() {
        return TextUtils.isEmpty(icon) ? null : Uri.parse(icon);
    }

    /**
     * Whether the picture is an animated gif.
     */
    public boolean isGif() {
        return icon != null && icon.toLowerCase().contains(".gif");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(icon);
    }
}
