// Stand-in for the Vivo push SDK's com.vivo.push.PushClient (push not rebuilt): this device has no Vivo push
// service, so the client reports push as unsupported, registers nothing and answers every action with a failure
// state.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;

public class PushClient {

    /**
     * The state of an action on a device without the push service.
     */
    private static final int STATE_NOT_SUPPORTED = 101;

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public boolean isSupport() {
        return false;
    }

    public List<String> getTopics() {
        return new ArrayList<>();
    }

    public void turnOnPush(IPushActionListener listener) {
        fail(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        fail(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        fail(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        fail(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        fail(listener);
    }

    private static void fail(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }
}
