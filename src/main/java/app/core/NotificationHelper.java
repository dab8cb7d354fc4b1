package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler for posting work to the UI thread, and the building blocks of the app's
 * system notifications.
 */
public class NotificationHelper {

    public static NotificationHelper instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void createChannel(NotificationManager manager, String channelId, String name) {
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * An intent that opens the content with the app the user picks for its type.
     */
    public PendingIntent createContentIntent(Context context, Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A notification that goes away when tapped; a non-null picture is shown as its large icon.
     */
    public Notification buildNotification(Context context, String channelId, String title, String text,
                                          PendingIntent contentIntent, int smallIcon, Bitmap picture) {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
        if (picture != null) {
            builder.setLargeIcon(picture);
        }
        return builder.build();
    }
}
