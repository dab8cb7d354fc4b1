/*
 * Turns Xiaomi push callbacks into PushManager calls. A clicked notification goes on as an event
 * with its title, description and extras, and is then reported to the SDK as clicked. A
 * pass-through message hands only its extras to handleMessage2. Arrival notices and general
 * command results are ignored.
 */
package cn.quavatro.push.xiaomi;

import android.content.Context;

import app.push.PushManager;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * xiaomi push message receiver
 */
public class PushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        PushManager.getInstance().sendEvent(context,miPushMessage.getTitle(),miPushMessage.getDescription(),miPushMessage.getExtra());
        MiPushClient.reportMessageClicked(context,miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PushManager.getInstance().handleMessage2(context,miPushMessage.getExtra());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only the register command counts. Result code 0 enables push, and PushManager schedules
        // a check in either case, told whether registration succeeded.
        if("register".equals(miPushCommandMessage.getCommand())!=true){
            return;
        }
        if(miPushCommandMessage.getResultCode()==0){
            MiPushClient.enablePush(context);
        }
        PushManager.getInstance().scheduleCheck(miPushCommandMessage.getResultCode()==0);
    }

}
