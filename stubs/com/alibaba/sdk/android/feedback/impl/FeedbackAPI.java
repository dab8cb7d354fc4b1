/* Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback); the remote feedback service is not reached: its page (FeedbackPageActivity) sends nothing and there is never an unread reply. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Feedback settings, shown by the stand-in's own page. */
public class FeedbackAPI {
    private static Application application;
    private static String appKey;
    static int backIcon;
    static String userNick;
    static JSONObject appExtInfo;
    static final Map<String, PermissionInterrupt> interrupts = new HashMap<>();

    /** Asks the app to explain a permission, then go on or stop through the callback. */
    public interface PermissionInterrupt {
        void interrupt(Context context, String model, String[] permissions, InterruptCallback callback);
    }

    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
    }

    public static void setBackIcon(int icon) {
        backIcon = icon;
    }

    public static void setPermissionInterrupt(String model, PermissionInterrupt interrupt) {
        interrupts.put(model, interrupt);
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        application.startActivity(new Intent(application, FeedbackPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Without the remote service there are no replies, so nothing is unread. */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }
}
