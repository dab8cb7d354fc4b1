package cn.quavatro.base.utills;

import android.content.Context;

import app.launcher.ActivityLauncher;

public class Util {

    /**
     * Opens the package's page in the app market; an empty package means this app.
     */
    public static boolean market(Context context, String packageName) {
        return ActivityLauncher.openMarket(context, packageName);
    }

    /**
     * Opens QQ's page for joining the group whose key is given.
     */
    public static boolean joinqqgroup(Context context, String key) {
        return ActivityLauncher.joinQQGroup(context, key);
    }
}
