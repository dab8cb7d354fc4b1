package permission;

import java.lang.ref.WeakReference;

import app.util.ResultListener;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

/**
 * Carries the answer of the splash permission dialog back to the splash page, with the ad flag
 * and the permissions it was asked for. The page is held weakly.
 */
public class PermissionResultCallback implements ResultListener<Boolean> {

    public final WeakReference<SplashActivity> activityRef;
    public final boolean moveAd;
    public final String[] permissions;

    public PermissionResultCallback(SplashActivity activity, boolean moveAd, String[] permissions) {
        this.activityRef = new WeakReference<>(activity);
        this.moveAd = moveAd;
        this.permissions = permissions;
    }

    @Override
    public void accept(Boolean allowed) {
        SplashActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            SplashActivity.continueAfterPermission(activity, moveAd, permissions, Boolean.TRUE.equals(allowed));
        }
    }
}
