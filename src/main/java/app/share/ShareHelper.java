/*
 * Starts an asynchronous share to a social platform class from the current activity; share uses a
 * ShareCallback, which toasts failures, as its callback.
 */
package app.share;

import android.app.Activity;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

import cn.quavatro.social.SocialManager;
import cn.quavatro.social.SocialPlatform;

import app.content.BaseContent;

import app.toast.Alerts;

public class ShareHelper {

    public static void share(Class<? extends SocialPlatform> tag, String mediaContext, BaseContent mediaContent) {
        shareWithCallback(tag, mediaContext, mediaContent, new ShareCallback());
    }

    public static void shareWithCallback(Class<? extends SocialPlatform> tag, String mediaContext, BaseContent mediaContent,
                                          SocialManager.Callback callback) {
        Activity activity = App.getInstance2().getCurrentActivity();
        // Without a current activity the share cannot start, so an error message resource is shown
        // and the callback is never invoked.
        if (activity == null) {
            Alerts.showErrorRes(null, R.string.string_msg_share_ui_page_error, 0);
            return;
        }
        SocialManager.getInstance().shareAsync(activity, tag, mediaContext, mediaContent, callback);
    }
}
