package cn.quavatro.web.bean;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * url 拦截配置: a url that holds host is not loaded; a page load goes to content instead when it
 * is an http address, a resource request is answered with content as type.
 */
public class InterceptUrlModel extends BaseBean {

    //匹配 host
    @SerializedName("host")
    private String host;

    //资源类型
    @SerializedName("type")
    private String type;

    //替换内容或地址
    @SerializedName("content")
    private String content;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.getHost());
    }
}
