package app.webhandler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import app.webbridge.JsApiHandler;
import web.WebViewScript;

/**
 * The calls a web page can make when its host adds no handler of its own: "toast" shows the args
 * as a short message, "close" ends the page's activity. Other methods answer code 404.
 */
public class DefaultJsApiHandler extends JsApiHandler {

    @Override
    public String handleCall(WebView webView, String method, String args, String callback) {
        if (webView == null || method == null) {
            return codeResponse(400);
        }
        Context context = webView.getContext();
        switch (method) {
            case "toast":
                webView.post(() -> Toast.makeText(context, args, Toast.LENGTH_SHORT).show());
                return codeResponse(0);
            case "close":
                if (context instanceof Activity) {
                    webView.post(((Activity) context)::finish);
                    return codeResponse(0);
                }
                return messageResponse(500, "no page to close");
            default:
                return messageResponse(404, "unsupported method: " + method);
        }
    }

    @Override
    public void executeScript(WebView mWebView, String script) {
        WebViewScript.evaluate(mWebView, script);
    }
}
