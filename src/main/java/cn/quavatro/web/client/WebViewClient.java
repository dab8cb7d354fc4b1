/*
 * Applies WebConfigManager's rules to page traffic. Navigations pass a fixed chain: non-HTTP
 * schemes are opened externally or dropped, then the router, then the exit, close and reload
 * commands, then configured intercepts, and only then default loading. Matching resource requests
 * get a synthetic response, finished pages receive configured scripts and the command handler's
 * injection, and SSL errors cancel the load.
 */
package cn.quavatro.web.client;

import android.app.Activity;
import android.text.TextUtils;

import cn.quavatro.base.core.router.Router;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.web.WebConfigManager;
import cn.quavatro.web.bean.InjectJsModel;
import cn.quavatro.web.bean.InterceptUrlModel;
import cn.quavatro.web.javascript.CmdHandler;
import cn.quavatro.web.util.WebViewUtil;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;

/**
 * web view client
 */
public class WebViewClient extends com.tencent.smtt.sdk.WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        if(!url.startsWith("http") && !url.startsWith("https")
                && !url.startsWith("exit") && !url.startsWith("close") && !url.startsWith("reload")){

            if (WebConfigManager.get().checkSupportScheme(url)){

                // Any exception from opening the app is ignored; the URL is still consumed.
                try {
                    AppUtil.openWeb(webView.getContext(), url);
                }catch (Exception ignored){

                }

            }

            return true;
        }

        //如果是本地路径调用
        if(Router.get().run(webView.getContext(),webView.getContext(),url,false)){
            // The router gets the first chance, even at exit, close and reload URLs, since those
            // passed the scheme check above.
            return true;
        }

        //关闭窗口
        if(url.startsWith("exit") || url.startsWith("close")){
            // Closes only when the view lives in an Activity; otherwise the URL is just consumed.
            if(webView.getContext() instanceof Activity){
                ((Activity) webView.getContext()).finish();
            }
            return true;
        }

        //刷新
        if(url.startsWith("reload")){
            webView.reload();
            return true;
        }

        InterceptUrlModel config = WebConfigManager.get().checkUrlIntercept(url);
        if(null != config && config.isValid()){
            // Content starting with "http" redirects the view there; any other match only blocks
            // the navigation.
            if(!TextUtils.isEmpty(config.getContent()) && config.getContent().startsWith("http")){
                webView.loadUrl(config.getContent());
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(webView,url);

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        InterceptUrlModel config = WebConfigManager.get().checkUrlResIntercept(url);

        if(null != config && config.isValid()){
            // Defaults to a JavaScript MIME type and an empty body, so a matched script request
            // loads nothing.
            String type = TextUtils.isEmpty(config.getType()) ? "application/javascript" : config.getType();
            String content = TextUtils.isEmpty(config.getContent()) ? "" : config.getContent();
            return new WebResourceResponse(type, "UTF-8", new ByteArrayInputStream(content.getBytes()));
        }

        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        InjectJsModel js = WebConfigManager.get().checkUrlInject(url);

        if(null != js && js.isValid()){
            // The configured script runs before the command handler injects its own code.
            WebViewUtil.loadJs(webView,js.getJs());
        }

        //js 执行处理
        if(webView.getSettings().getJavaScriptEnabled() && webView instanceof cn.quavatro.web.WebView){
            // Only the app's WebView subclass carries a CmdHandler, and only when JavaScript is
            // enabled.
            CmdHandler cmdHandler = ((cn.quavatro.web.WebView)webView).getCmdHandler();
            if(null != cmdHandler){
                cmdHandler.inject(webView,url);
            }
        }

    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        // Every certificate error stops the load, so no page with an invalid certificate is shown.
        sslErrorHandler.cancel();

    }

}
