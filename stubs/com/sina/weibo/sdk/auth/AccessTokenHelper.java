/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk); the Weibo client is never reached here: sign-in reports failure and a share reports an error. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Keeps the signed-in token; no sign-in succeeds here, so there is never one to clear. */
public class AccessTokenHelper {
    public static void clearAccessToken(Context context) {
    }
}
