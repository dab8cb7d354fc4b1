/*
 * Receives HMS push callbacks: each message's data map goes to PushManager with the application
 * context, and a new token is stored on the active platform only when that platform is a
 * HuaweiPushPlatform.
 */
package cn.quavatro.push.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import app.push.PushManager;

public class PushHmsMessageService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushManager.getInstance().handleMessage2(getApplicationContext(), remoteMessage.getDataOfMap());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (PushManager.getInstance().getPlatform() != null && PushManager.getInstance().getPlatform() instanceof HuaweiPushPlatform) {
            ((HuaweiPushPlatform) PushManager.getInstance().getPlatform()).setToken(token);
        }
    }

}
