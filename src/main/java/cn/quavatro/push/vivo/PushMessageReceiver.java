/*
 * Handles vivo pass-through messages: when the target type is 3, the target content is handed to
 * the URL router together with this receiver. Registration ids are ignored.
 */
package cn.quavatro.push.vivo;

import android.content.Context;

import app.router.UrlRouter;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo push message receiver
 */
public class PushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
        if(msg.getTargetType()==3){
            UrlRouter.getInstance().handle(context,this,msg.getTragetContent());
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {

    }

}
