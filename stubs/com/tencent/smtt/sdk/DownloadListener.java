// Stand-in for the Tencent X5 com.tencent.smtt.sdk.DownloadListener: told when the stand-in WebView meets a file to
// download.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
