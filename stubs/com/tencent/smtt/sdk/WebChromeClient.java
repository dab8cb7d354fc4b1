// Stand-in for the Tencent X5 com.tencent.smtt.sdk.WebChromeClient: load progress and page title of the stand-in
// WebView, which receives them from Android's own web view.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
