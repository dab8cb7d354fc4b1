// Stand-in for the Tencent X5 com.tencent.smtt.export.external.interfaces.SslErrorHandler: answers a certificate
// error of the stand-in WebView, handed on to Android's own handler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
