/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk); the Weibo client is never reached here: sign-in reports failure and a share reports an error. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareActivity;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Creates the Weibo API; no Weibo client is reachable, so sign-in ends in an error and a share
 * comes back failed through the sharing activity's result (see WbShareActivity).
 */
public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new Api();
    }

    static final class Api implements IWBAPI {
        private static final String NO_CLIENT = "未安装微博客户端";
        private AuthInfo authInfo;

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            return false;
        }

        @Override
        public void authorizeClient(Activity activity, WbAuthListener listener) {
            if (listener != null) {
                listener.onError(new UiError(-1, NO_CLIENT, null));
            }
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            activity.startActivityForResult(new Intent(activity, WbShareActivity.class), WbShareActivity.REQUEST_CODE);
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data != null && data.hasExtra(WbShareActivity.EXTRA_ERROR) && callback != null) {
                callback.onError(new UiError(-1, data.getStringExtra(WbShareActivity.EXTRA_ERROR), null));
            }
        }
    }
}
