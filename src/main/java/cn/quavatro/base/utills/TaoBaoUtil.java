package cn.quavatro.base.utills;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens Taobao and Tmall links, in the Taobao app when it is installed.
 */
public class TaoBaoUtil {

    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private static final String[] ALI_HOSTS = {"taobao.com", "tmall.com", "tb.cn"};

    /**
     * True for an http(s) link whose host is, or is under, a Taobao or Tmall domain.
     */
    public static boolean isAliUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String ali : ALI_HOSTS) {
            if (host.equals(ali) || host.endsWith("." + ali)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With preferApp and the Taobao app installed the link opens there ("taobao://" in place of
     * the http scheme); otherwise, or when the app refuses it, in the browser.
     */
    public static boolean openWeb(Context context, boolean preferApp, String url) {
        if (preferApp && url.startsWith("http") && AppUtil.checkPackage(context, TAOBAO_PACKAGE)) {
            String appUrl = "taobao" + url.substring(url.indexOf("://"));
            if (AppUtil.openWeb(context, appUrl)) {
                return true;
            }
        }
        return AppUtil.openWeb(context, url);
    }
}
