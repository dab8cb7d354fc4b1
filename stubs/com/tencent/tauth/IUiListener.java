/* Stand-in for the QQ open SDK (com.tencent.tauth), acting as an installed QQ client (see Tencent): it approves a sign-in with an access token made for that request and answers through the login listener. */
package com.tencent.tauth;

/** The answer of a QQ request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
