/*
 * Share result callback that shows the message as a toast when the state is -1 and ignores every
 * other state.
 */
package app.share;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.toast.Alerts;

import cn.quavatro.social.SocialManager;

public class ShareCallback implements SocialManager.Callback {

    public final WeakReference<Activity> activityRef = null;

    public ShareCallback() {
        this(null);
    }

    @Override
    public void onResult(int state, String msg, Map<String, String> map) {
            if (state == -1) {
                // A null message shows as the text null, because of the string concatenation.
                Alerts.toast("" + msg);
            }
    }

    public ShareCallback(Activity activity) {
    }
}
