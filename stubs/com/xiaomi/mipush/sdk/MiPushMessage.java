// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage (push not rebuilt): a pushed message, its
// title, description and extras.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private String title;
    private String description;
    private final Map<String, String> extra = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
