// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient (push not rebuilt): this device has no
// Xiaomi push service, so registering does nothing, no register result ever arrives and no topic is held.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void enablePush(Context context) {
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>();
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void setUserAccount(Context context, String account, String category) {
    }

    public static void unsetUserAccount(Context context, String account, String category) {
    }

    public static void reportMessageClicked(Context context, MiPushMessage message) {
    }
}
