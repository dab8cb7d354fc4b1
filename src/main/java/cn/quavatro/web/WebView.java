/*
 * WebView subclass that every constructor configures the same way: JavaScript and DOM storage on,
 * wide viewport with overview mode, zoom and scroll bars off. It exposes a CmdJavascriptInterface
 * to page scripts under the name "native" and installs WebDownloadListener. getCmdHandler and
 * setCmdHandler forward to that interface until destroy clears it.
 */
package cn.quavatro.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;

import cn.quavatro.web.javascript.CmdHandler;
import cn.quavatro.web.javascript.CmdJavascriptInterface;

import com.tencent.smtt.sdk.WebSettings;

/**
 * web 视图
 */
public class WebView extends com.tencent.smtt.sdk.WebView {

    /**
     * Created in init, so non-null from construction until destroy.
     */
    private CmdJavascriptInterface mCmdJavascriptInterface;

    public WebView(Context context) {
        super(context);
        this.init();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }


    /**
     * 获取指令处理
     * @return
     */
    public CmdHandler getCmdHandler(){
        // Returns null after destroy, which WebViewClient treats as having no handler.
        return null == this.mCmdJavascriptInterface ? null : this.mCmdJavascriptInterface.getCmdHandler();
    }

    /**
     * 设置指令处理实现
     * @param cmdHandler 指令处理实例
     */
    public void setCmdHandler(CmdHandler cmdHandler){
        // Silently ignored after destroy.
        if(null!= this.mCmdJavascriptInterface){
            this.mCmdJavascriptInterface.setCmdHandler(cmdHandler);
        }
    }


    private void init() {

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // Remote debugging is turned on only for debuggable builds; the call is static and applies
        // to every platform WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (this.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        // Compatibility mode lets passive mixed content such as images load on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式: 阻止主动混合内容(如脚本)
            this.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Assigning the field inside the call makes one instance back both the JavaScript bridge
        // and getCmdHandler.
        this.addJavascriptInterface(this.mCmdJavascriptInterface = new CmdJavascriptInterface(this), "native");
        this.setDownloadListener(new WebDownloadListener());

    }

    @Override
    public void destroy() {
        if (null != this.mCmdJavascriptInterface) {
            this.mCmdJavascriptInterface = null;
        }
        super.destroy();
    }

}
