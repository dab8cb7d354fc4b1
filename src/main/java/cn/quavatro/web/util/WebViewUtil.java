/*
 * Static helpers that inject script or CSS into a page by loading javascript: URLs. They come in
 * identical pairs, one for the platform android.webkit.WebView and one for the Tencent SDK
 * WebView.
 */
package cn.quavatro.web.util;

public class WebViewUtil {
    public WebViewUtil() {
    }

    /**
     * Inserts a script element pointing at url before the page's first script. A page with no
     * script element leaves document.scripts[0] undefined, so the insert throws inside the page.
     */
    public static void loadJsByUrl(android.webkit.WebView webView, String url) {
        StringBuffer js = new StringBuffer().append("var newscript = document.createElement(\"script\");");
        js.append("newscript.src=\"" + url + "\";");
        js.append("document.scripts[0].parentNode.insertBefore(newscript,document.scripts[0]);");
        webView.loadUrl("javascript:" + js.toString());
    }

    /**
     * Wraps data in an immediately invoked function with try/catch. Its variables stay local, and
     * script errors are dropped without a trace.
     */
    public static void loadJs(android.webkit.WebView webView, String data) {
        webView.loadUrl("javascript:(function(){try {" + data + "} catch(err) {}" + "})()");
    }

    /**
     * cssData must be Base64. window.atob decodes it in the page, then it is placed in a new style
     * element appended to head.
     */
    public static void loadCss(android.webkit.WebView webView, String cssData) {
        StringBuffer js = new StringBuffer().append("var parent = document.getElementsByTagName('head').item(0);");
        js.append("var style = document.createElement('style');");
        js.append("style.type = 'text/css';");
        js.append("style.innerHTML = window.atob('" + cssData + "');");
        js.append("parent.appendChild(style)");
        loadJs(webView, js.toString());
    }

    /**
     * Same steps as the platform overloads above, for the Tencent SDK view.
     */
    public static void loadJsByUrl(com.tencent.smtt.sdk.WebView webView, String url) {
        StringBuffer js = new StringBuffer().append("var newscript = document.createElement(\"script\");");
        js.append("newscript.src=\"" + url + "\";");
        js.append("document.scripts[0].parentNode.insertBefore(newscript,document.scripts[0]);");
        webView.loadUrl("javascript:" + js.toString());
    }

    public static void loadJs(com.tencent.smtt.sdk.WebView webView, String data) {
        webView.loadUrl("javascript:(function(){try {" + data + "} catch(err) {}" + "})()");
    }

    public static void loadCss(com.tencent.smtt.sdk.WebView webView, String cssData) {
        StringBuffer js = new StringBuffer().append("var parent = document.getElementsByTagName('head').item(0);");
        js.append("var style = document.createElement('style');");
        js.append("style.type = 'text/css';");
        js.append("style.innerHTML = window.atob('" + cssData + "');");
        js.append("parent.appendChild(style)");
        loadJs(webView, js.toString());
    }

}
