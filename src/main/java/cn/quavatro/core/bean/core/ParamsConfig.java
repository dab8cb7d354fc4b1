package cn.quavatro.core.bean.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The app parameters the server hands out (switches, hosts, ids), kept by CacheManager under the
 * "common" configs.
 */
public class ParamsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> params;

    public HashMap<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String get(String key, String def) {
        String value = getParams().get(key);
        return value == null ? def : value;
    }
}
