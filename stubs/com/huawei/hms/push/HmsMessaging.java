// Stand-in for HMS Core's com.huawei.hms.push.HmsMessaging (push service not rebuilt): push registers nothing, so
// turning push on and (un)subscribing a topic complete at once without success.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static HmsMessaging instance;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> turnOnPush() {
        return new FailedTask();
    }

    public Task<Void> subscribe(String topic) {
        return new FailedTask();
    }

    public Task<Void> unsubscribe(String topic) {
        return new FailedTask();
    }

    /**
     * A task that has already ended without success.
     */
    private static class FailedTask extends Task<Void> {
        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
