// Stand-in for HMS Core's com.huawei.hms.push.HmsMessageService (push service not rebuilt): the service that HMS
// would deliver messages and new tokens to; with no push service nothing is ever delivered.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
