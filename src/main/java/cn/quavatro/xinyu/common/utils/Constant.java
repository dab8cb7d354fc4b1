/*
 * Holds the REST API root and the CDN host, and builds the page URLs from the host by string
 * joining.
 */
package cn.quavatro.xinyu.common.utils;

/**
 * 配置常量
 */
public class Constant {
    //获取信息的起始地址
    public static final String API_ROOT = "https://api.sample-app.example/api/rest/";
    //cdn的访问地址
    public static final String CDN_HOST_URL = "https://cdn.sample-app.example";

    /**
     * The two posts URLs end with a slash, so any text appended to them forms the last path
     * segment.
     */
    public static final String POSTS_SHARE_VIEW = CDN_HOST_URL+"/posts/share/";
    public static final String POSTS_VIEW = CDN_HOST_URL+"/posts/app/";
    public static final String FAQ_URL = CDN_HOST_URL+"/app/faq";
    public static final String FAQ_WIDGET = CDN_HOST_URL+"/app/widget";
    public static final String PRIVACY_URL  = CDN_HOST_URL+"/app/privacy";
    public static final String DOWNLOAD_URL = CDN_HOST_URL+"/download.html";
}
