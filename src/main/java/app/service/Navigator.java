package app.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.quavatro.core.BaseApplication;

/**
 * Opens screens from places that hold no activity of their own: an activity of the app, started
 * from the top activity (or as a new task from the application), and the system settings page of
 * this app.
 */
public class Navigator {

    private static final Navigator INSTANCE = new Navigator();

    public static Navigator getInstance() {
        return INSTANCE;
    }

    public void startActivity(Class<? extends Activity> activityClass, String key, int value) {
        Context context = BaseApplication.getInstance().getCurrentActivity();
        Intent intent = new Intent();
        if (context == null) {
            context = BaseApplication.getInstance();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, activityClass);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    /**
     * The app's details page in the system settings, where its permissions can be granted.
     */
    public void openSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
