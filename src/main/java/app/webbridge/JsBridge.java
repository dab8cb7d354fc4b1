/*
 * Exposes run to page JavaScript and passes each call to a handler, falling back to a default
 * handler made on first use. When a callback function name is given, the handler's result is
 * escaped and passed to that function by evaluating a script in the same web view.
 */
package app.webbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.webhandler.DefaultJsApiHandler;
import web.WebViewScript;

public class JsBridge {
    public WebView webView;
    public JsApiHandler handler;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public JsApiHandler getHandler() {
        if (handler == null) {
            handler = new DefaultJsApiHandler();
        }
        return handler;
    }

    public void setHandler(JsApiHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void run(String method, String args, String callback) {
        // Passes no callback function, so no script is evaluated here; only the handler receives
        // callback.
        this.run(method, args, callback, null);
    }

    @JavascriptInterface
    public void run(String method, String args, String callback, String callbackFunction) {
        // getHandler creates the default handler when none is set and stores it in the field,
        // which is why the next line can read this.handler directly.
        if (this.getHandler() == null) {
            return;
        }

        // The method name is lower-cased before dispatch, so handlers match names in lower case
        // only; a null name is passed through as null.
        String result = this.handler.handleCall(this.webView, null != method ? method.toLowerCase() : method, args, callback);
        if (!TextUtils.isEmpty(callbackFunction)) {
            if (result == null) {
                result = "";
            }
            // Escape the result for a single-quoted JavaScript string literal
            result = result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
            StringBuffer buffer = new StringBuffer();
            // typeof(eval(name)) checks that the name resolves to a function before calling it;
            // for name cb and result ok the script ends with if(isFunction){cb('ok');}.
            buffer.append("var isFunction = typeof(eval('" + callbackFunction + "'))" + "=='function';").append("if(isFunction){" +
                callbackFunction + "('" + result + "');}");
            WebViewScript.evaluate(this.webView, buffer.toString());
        }
    }

}
