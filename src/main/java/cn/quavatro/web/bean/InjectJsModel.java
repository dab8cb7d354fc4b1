/*
 * Gson-mapped pair of a host fragment and a JavaScript snippet; the web client runs the snippet
 * once a page whose URL contains the host finishes loading.
 */
package cn.quavatro.web.bean;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * js 注入配置
 */
public class InjectJsModel extends BaseBean {

    //匹配 host
    @SerializedName("host")
    private String host;

    //js代码
    @SerializedName("js")
    private String js;

    public InjectJsModel() {
    }

    public InjectJsModel(String host, String js) {
        this.host = host;
        this.js = js;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    @Override
    public String toString() {
        return "InjectJsModel{" +
                "host='" + host + '\'' +
                ", js='" + js + '\'' +
                '}';
    }

    @Override
    public boolean isValid() {
        // Both parts must be non-empty: an empty host is contained in every URL, and an empty
        // script has nothing to run.
        return !TextUtils.isEmpty(this.getJs()) && !TextUtils.isEmpty(this.getHost());
    }

}
