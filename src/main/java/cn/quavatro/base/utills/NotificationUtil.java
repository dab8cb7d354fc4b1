/*
 * Builds notifications and the parts they need: a notification channel, a simple notification that
 * cancels itself when tapped, and a PendingIntent that opens a Uri for viewing. From Android 8, a
 * notification posted on a channel that does not exist is not shown. For that reason
 * bindDefaultNotificationChannel or bindNotificationChannel should run before a notification built
 * with that channel id is posted.
 */
package cn.quavatro.base.utills;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class NotificationUtil {

    /**
     * This is the channel id bound by bindDefaultNotificationChannel, and it is public so callers
     * can pass it to makeSimpleNotification.
     */
    public static final String CHANNEL_ID = "app_sys_notification";
    private static final String CHANNEL_NAME = "应用系统通知";

    public static void bindDefaultNotificationChannel(NotificationManager nm) {
        bindNotificationChannel(nm, CHANNEL_ID, CHANNEL_NAME);
    }

    public static void bindNotificationChannel(NotificationManager nm, String channelId, String channelName) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            // An existing channel is left alone, so calling again with a different name does not
            // rename it.
            if (channel == null) {
                // IMPORTANCE_DEFAULT, so notifications on a channel created here are shown to the
                // user.
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (nm != null) {
                    nm.createNotificationChannel(channel);
                }
            }
        }
    }



    public static Notification makeSimpleNotification(Context context, String channelId,
                                               @Nullable String title,
                                               @Nullable String msgContent,
                                               @Nullable PendingIntent pendingIntent,
                                               int smallIcon, @Nullable Bitmap bigIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Auto cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);

        if (!TextUtils.isEmpty(title)) {
            // The title is also used as the ticker text.
            builder.setContentTitle(title).setTicker(title);
        }

        if (!TextUtils.isEmpty(msgContent)) {
            builder.setContentText(msgContent);
        }

        // A zero or negative icon id falls back to the platform chat icon, since a notification
        // needs a small icon.
        builder.setSmallIcon(smallIcon <= 0 ? android.R.drawable.stat_notify_chat : smallIcon);

        if (bigIcon != null) {
            builder.setLargeIcon(bigIcon);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

    /**
     * 将uri转为PendingIntent
     * @param context
     * @param uri
     * @param mime_type
     * @return
     */
    public static PendingIntent getUriPendingIntent(Context context, Uri uri, String mime_type) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets the view activity start from the notification, outside any
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime_type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Read permission is granted so the viewing app can open a content Uri, and the flag
            // is added only from Android 7.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means that a call whose intent matches an
        // earlier one (same action, data, type and categories) updates and reuses that
        // PendingIntent rather than creating a new one.
        return PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
