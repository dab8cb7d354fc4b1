package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import app.resources.AppContext;

/**
 * Starts activities and services, opens links, files and store pages, and reads the app's package
 * information. Every start reports whether something took the intent.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Starts the activity; a context that is no activity needs a new task.
     */
    public static boolean start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean launch(Context context, Intent intent) {
        return start(context, intent);
    }

    /**
     * False when the system refuses the service (background start limits, for one).
     */
    public static boolean startService(Context context, Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            return false;
        }
    }

    /**
     * Whether an installed app takes the deep link.
     */
    public static boolean canLaunch(Context context, String params) {
        if (context == null || TextUtils.isEmpty(params)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the deep link in the app that takes it.
     */
    public static boolean launch(Context context, String params) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(params)));
    }

    /**
     * Launches another app: its launcher activity, or the named activity when one is given.
     */
    public static boolean launch(Context context, String packageName, String activityName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent;
        if (TextUtils.isEmpty(activityName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, activityName));
        }
        return start(context, intent);
    }

    /**
     * Opens the link in the browser.
     */
    public static boolean openWeb(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the link inside the app where one of its activities takes it, else in the browser.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) != null && start(context, intent)) {
            return true;
        }
        return openWeb(context, url);
    }

    /**
     * Opens the app's page in the market; a null package means this app.
     */
    public static boolean openMarket(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
    }

    public static boolean openStore(Context context, String packageName) {
        return openMarket(context, packageName);
    }

    public static boolean openPage(Context context, String packageName) {
        return openMarket(context, packageName);
    }

    /**
     * Opens QQ's join page for the group whose key is given.
     */
    public static boolean joinQQGroup(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        return start(context, intent);
    }

    /**
     * Shows the content in an app that views the type, granting it read access.
     */
    public static boolean viewUri(Context context, Uri uri, String type) {
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent);
    }

    public static boolean openUri(Context context, Uri uri, String type) {
        return viewUri(context, uri, type);
    }

    public static boolean viewFile(Context context, File file, String type) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return viewUri(context, AppContext.getUriForFile(file), type);
    }

    /**
     * Hands the downloaded package to the system installer.
     */
    public static boolean installApk(Context context, File file) {
        return viewFile(context, file, "application/vnd.android.package-archive");
    }

    /**
     * A meta-data value of the app's manifest, as text; null when it is not set.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String readMetaData(Context context, String key) {
        return getMetaData(context, key);
    }

    /**
     * The installed version name of the package; a null package means this app, "" when unknown.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The installed version code of the package; a null package means this app, 0 when unknown.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(
                    TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
