package app.display;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.TypedValue;

import app.resources.AppContext;

import java.io.InputStream;

/**
 * Unit conversion, clipboard and device helpers. Conversions use the system display metrics, so
 * they also work in static initialisers that run before the application context is set.
 */
public final class DisplayUtils {

    public static Context getContext() {
        return AppContext.get();
    }

    public static Resources getResources() {
        return AppContext.get().getResources();
    }

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    /**
     * sp to whole pixels, following the user's font scale.
     */
    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return sp2px(sp);
    }

    public static int sp(float sp) {
        return sp2px(sp);
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }

    /**
     * The first bytes of the Uri's content as uppercase hex, for telling file types apart by
     * signature. Empty when the content can't be read.
     */
    public static String headerHex(Uri uri, int length) {
        StringBuilder builder = new StringBuilder();
        try (InputStream in = AppContext.get().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[length];
            int read = in.read(buffer);
            for (int i = 0; i < read; i++) {
                builder.append(String.format("%02X", buffer[i]));
            }
        } catch (Exception e) {
            return "";
        }
        return builder.toString();
    }

    /**
     * Name of the process this code runs in, or null when it can't be found.
     */
    public static String getProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * "WIFI", "MOBILE", "ETHERNET" or "OTHER" for the active network, "NONE" without one.
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return "NONE";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        return "OTHER";
    }
}
