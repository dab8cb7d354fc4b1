/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk); the Weibo client is never reached here: sign-in reports failure and a share reports an error. */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
