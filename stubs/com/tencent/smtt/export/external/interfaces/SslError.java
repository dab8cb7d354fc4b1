// Stand-in for the Tencent X5 com.tencent.smtt.export.external.interfaces.SslError: the certificate error that the
// stand-in WebView reports; the app reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
