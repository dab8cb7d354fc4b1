/*
 * Gson-mapped web configuration with four optional parts: scripts to inject, navigations to
 * redirect or block, resources to replace, and external schemes to allow. A part missing from the
 * JSON stays null, and WebConfigManager null-checks each one before scanning it.
 */
package cn.quavatro.web.bean;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * WebView js 配置
 */
public class WebConfigModel extends BaseBean {

    /**
     * js 注入配置
     */
    @SerializedName("inject")
    private List<InjectJsModel> inject;

    /**
     * 拦截配置
     */
    @SerializedName("intercept")
    private List<InterceptUrlModel> intercept;


    /**
     * 资源拦截配置
     */
    @SerializedName("intercept_res")
    private List<InterceptUrlModel> intercept_res;

    /**
     * 支持的外部 Scheme
     */
    @SerializedName("scheme")
    private String[] scheme;

    public WebConfigModel() {
    }

    /**
     * A null array makes WebConfigManager fall back to its built-in scheme list.
     */
    public String[] getScheme() {
        return scheme;
    }

    public void setScheme(String[] scheme) {
        this.scheme = scheme;
    }

    public List<InjectJsModel> getInject() {
        return inject;
    }

    public void setInject(List<InjectJsModel> inject) {
        this.inject = inject;
    }

    /**
     * Scanned in shouldOverrideUrlLoading for page navigations.
     */
    public List<InterceptUrlModel> getIntercept() {
        return intercept;
    }

    public void setIntercept(List<InterceptUrlModel> intercept) {
        this.intercept = intercept;
    }

    /**
     * Scanned in shouldInterceptRequest; a match replaces the fetched resource with the entry's
     * content.
     */
    public List<InterceptUrlModel> getIntercept_res() {
        return intercept_res;
    }

    public void setIntercept_res(List<InterceptUrlModel> intercept_res) {
        this.intercept_res = intercept_res;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the scheme entries instead of the array reference.
        return "WebConfigModel{" +
                "inject=" + inject +
                ", intercept=" + intercept +
                ", intercept_res=" + intercept_res +
                ", scheme=" + Arrays.toString(scheme) +
                '}';
    }

}
