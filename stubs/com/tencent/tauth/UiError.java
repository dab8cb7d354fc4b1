/* Stand-in for the QQ open SDK (com.tencent.tauth), acting as an installed QQ client (see Tencent): it approves a sign-in with an access token made for that request and answers through the login listener. */
package com.tencent.tauth;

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
