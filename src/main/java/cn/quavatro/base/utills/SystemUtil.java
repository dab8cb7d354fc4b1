package cn.quavatro.base.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import app.display.DisplayUtils;
import app.launcher.ActivityLauncher;

public class SystemUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to pixels, following the user's font scale.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A meta-data value of the app's manifest as text; null when it is not set.
     */
    public static String getAppMetaData(Context context, String key) {
        return ActivityLauncher.getMetaData(context, key);
    }

    public static int getAppVersionCode(Context context) {
        return ActivityLauncher.getVersionCode(context, null);
    }

    /**
     * An id of this installation: made at random on the first call and kept in the app's
     * preferences from then on.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences spf = context.getSharedPreferences("system_util", Context.MODE_PRIVATE);
        String uuid = spf.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            spf.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The app and the device, e.g. "cn.quavatro.xinyu/2.1.0 (Android 13; Pixel 7)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + ActivityLauncher.getVersionName(context, null)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Launches another app: its launcher activity, or the named activity when one is given.
     */
    public static boolean launcher(Context context, String packageName, String activityName) {
        return ActivityLauncher.launch(context, packageName, activityName);
    }

    /**
     * Whether the app's setup should run in this process: only in the main process, whose name
     * is the package name. A process whose name can't be read counts as the main one.
     */
    public static boolean shouldInit(Context context) {
        String processName = DisplayUtils.getProcessName(context);
        return processName == null || context.getPackageName().equals(processName);
    }
}
