package web;

import android.os.Looper;
import android.webkit.WebView;

/**
 * Runs JavaScript in a web page.
 */
public final class WebViewScript {

    private WebViewScript() {
    }

    /**
     * Runs script in view's current page; errors of the script stay in the page. From another
     * thread (a JavaScript interface call) it runs once the main thread gets to it.
     */
    public static void evaluate(WebView view, String script) {
        if (view == null || script == null) {
            return;
        }
        String js = "(function(){try{" + script + "}catch(e){}})()";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            view.post(() -> view.evaluateJavascript(js, null));
        }
    }
}
