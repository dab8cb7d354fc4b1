package cn.quavatro.base.utills;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceUtil {

    /**
     * Starts a service that puts itself in the foreground when it is created (as the download
     * service does), through startForegroundService from Android 8 on. False when the system
     * refuses it.
     */
    public static boolean startService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.startForegroundService(intent) != null;
            }
            return context.startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            return false;
        }
    }
}
