package cn.quavatro.base.module.splash.bean;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * One launch screen from the server: the picture shown over the screen (icon), the picture at its
 * foot (icon_footer), a short mark text and the address a tap opens.
 */
public class SplashInfoBean extends BaseBean {

    @SerializedName("icon")
    private String icon;
    @SerializedName("icon_footer")
    private String iconFooter;
    @SerializedName("mark")
    private String mark;
    @SerializedName("url")
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getIconFooter() {
        return iconFooter;
    }

    public String getMark() {
        return mark;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A launch screen needs its picture.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(icon);
    }
}
