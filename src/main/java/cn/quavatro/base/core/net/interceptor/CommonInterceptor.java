/*
 * Adds headers to every outgoing request: fixed device values read once in the constructor, plus a
 * per-request time, signature and session. Before the request proceeds down the chain, it rewrites
 * the URL so that an encoded slash before the query becomes a literal slash and an encoded
 * question mark can start the query.
 */
package cn.quavatro.base.core.net.interceptor;

import android.content.Context;

import cn.quavatro.base.BaseApp;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.SystemUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonInterceptor implements Interceptor {
    /**
     * These are header names and values; "uuid" and "channel" also feed the signature, and
     * concatenation with "" turns a null value into the text "null".
     */
    private HashMap<String, String> mParams = new HashMap<>();

    public CommonInterceptor(Context context) {
        mParams.put("User-Agent", SystemUtil.getUserAgent(context));
        mParams.put("ver", "" + SystemUtil.getAppVersionCode(context));
        mParams.put("uuid", "" + SystemUtil.getUUID(context));
        mParams.put("channel", "" + SystemUtil.getAppMetaData(context, "BaiduMobAd_CHANNEL"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        if (mParams != null && mParams.size() > 0) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //拦截附加其它参数
        long t = System.currentTimeMillis() / 1000;
        //获取会话ID
        UserToken token = BaseApp.getApp().getCurrentUserToken();
        String sesid = null != token && token.isValid() ? token.getToken() : "";
        // The MD5 input is session + "&" + uuid + "&" + channel + "&" + t, with an empty session
        // when there is no valid token; only the 13 characters from index 3 to 15 of the hash are
        // kept.
        String sgin = Md5.md5(sesid + "&" + mParams.get("uuid") + "&" + mParams.get("channel") + "&" + t).substring(3, 16);
        String url = chain.request().url().toString();
        //探测第一个参数符号位
        int first_query = url.indexOf('?');
        int second_query = url.indexOf("%3F");
        int first_split = url.indexOf("%2F");
        //如果同时存在两个参数符号，则以最小的符号位为有效位
        int query = first_query > 0 && second_query > 0 ? Math.min(first_query, second_query) : (first_query > 0 ? first_query : second_query);
        //是否存在非法的url编码
        //目前只一种情况，path替换问题
        //%2F替换为/, 并判断%2F只能在第一个?之前
        while (first_split > 0 && first_split < query) {
            //中文路径一般需要url编码，但如果以%因为非法正确,该处不单独处理
            url = url.replaceFirst("%2F", "/");
            first_split = url.indexOf("%2F");
        }
        //因格式化URL规则为?后的第一个参数以?拼接，后接参数为?
        //所以仅判断%3F在第二参数位，并且第一参数位不存在时，将%3F替换为?
        //为了保持%3F后继续能解析出新的一个参数，第一个?将会被替换为&再参与正则
        if (second_query > 0 && (first_query < 0 || second_query < first_query)) {
            url = url.replaceFirst("\\?", "&").replaceFirst("%3F", "?");
        }
        ELog.i("url:" + url);
        return chain.proceed(requestBuilder.addHeader("t", "" + t)
                .addHeader("sgin", "" + sgin)
                .addHeader("sesid", "" + sesid)
                .url(url)
                .build());
    }
}
