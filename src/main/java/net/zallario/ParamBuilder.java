/*
 * Collects request parameters into a HashMap through chained put calls. An entry whose key is null
 * or empty, or whose value is null, is skipped, and getParams returns that same map.
 */
package net.zallario;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数便捷构建
 */
public class ParamBuilder {

    public final Map<String, Object> params;

    public ParamBuilder() {
        this.params = new HashMap<>();
    }

    public static ParamBuilder of(String key, Object val) {
        return new ParamBuilder().put(key, val);
    }

    public ParamBuilder put(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null)
            this.params.put(key, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }
}
