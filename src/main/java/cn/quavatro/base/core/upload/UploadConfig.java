/*
 * Holds an upload provider configuration that Gson fills from the keys client and params, and that
 * can be stored as a Serializable object. The expiry is parsed from the string params map. The
 * config counts as valid only with a non-empty client and a positive expiry.
 */
package cn.quavatro.base.core.upload;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class UploadConfig implements Serializable {
    @SerializedName("client")
    private String client;
    @SerializedName("params")
    private Map<String, String> params;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "client='" + client + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Returns 0 when params is null, has no expiry entry, or holds a value that does not parse as
     * a long, such as "abc"; any of these makes isValid false.
     */
    public long getExpiry() {
        long expiry = 0;
        try {
            if (null != params && params.containsKey("expiry")) {
                expiry = Long.parseLong(params.get("expiry"));
            }
        } catch (Exception e) {
        }
        return expiry;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(client) && getExpiry() > 0;
    }
}
