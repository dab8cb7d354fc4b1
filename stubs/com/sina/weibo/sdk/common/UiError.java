/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk); the Weibo client is never reached here: sign-in reports failure and a share reports an error. */
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
