// Stand-in for HMS Core's com.huawei.hms.push.RemoteMessage (push service not rebuilt): a pushed message and its
// data.
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<>() : data;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
