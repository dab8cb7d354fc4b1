/*
 * Parses a URL query string into name-to-text pairs held in an ArrayMap and reads them back
 * through typed getters that fall back to a caller's default. The string is parsed only when it
 * contains "=", and everything up to and including the first "?" is dropped. For example,
 * "h/p?x=1&y=&z=2" yields x→"1" and z→"2". Values are kept as written, with no URL decoding.
 */
package net.zallario;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * map 链接参数解析
 */
public class QueryParams {

    public final Map<String, String> params;

    public QueryParams(String queryString) {
        params = new ArrayMap<>();
        if (queryString != null &&
                queryString.contains("=")) {
            // Only the first "?" splits the string; any later one stays inside a value.
            int endPoint = queryString.indexOf("?");
            if (endPoint > -1) {
                queryString = queryString.substring(endPoint + 1);
            }
            String[] ps = queryString.split("&");
            for (String p : ps) {
                if (TextUtils.isEmpty(p))
                    continue;
                // "k=" and "=v" are dropped; "k=a=b" keeps "a=b", since split cuts at the first
                // "="; a repeated key keeps its last value.
                String[] kvs = p.split("=", 2);
                if (kvs.length > 1 && !kvs[0].isEmpty() && !kvs[1].isEmpty()) {
                    params.put(kvs[0], kvs[1]);
                }
            }
        }
    }

    public double getDouble(String key, double def) {
        double ret = def;
        // Each numeric getter returns the default when the key is empty or absent and also when
        // parsing throws; for example, getInt("x", 5) on "1.5" gives 5.
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            final String val = params.get(key);
            try {
                ret = Double.parseDouble(val);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public float getFloat(String key, float def) {
        float ret = def;
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            final String val = params.get(key);
            try {
                ret = Float.parseFloat(val);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public int getInt(String key, int def) {
        int ret = def;
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            final String val = params.get(key);
            try {
                ret = Integer.parseInt(val);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public long getLong(String key, long def) {
        long ret = def;
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            final String val = params.get(key);
            try {
                ret = Long.parseLong(val);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public String getString(String key, String def) {
        // Returns the stored text as it is; since empty values are never stored, a present key
        // never yields an empty string.
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            return params.get(key);
        }
        return def;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean ret = def;
        if (!TextUtils.isEmpty(key) && params.containsKey(key)) {
            final String val = params.get(key);
            // parseBoolean does not throw: any value other than "true", ignoring case, gives
            // false, so the default applies only when the key is absent.
            try {
                ret = Boolean.parseBoolean(val);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * 参数容量
     *
     * @return 参数数量
     */
    public int size() {
        return params.size();
    }
}
