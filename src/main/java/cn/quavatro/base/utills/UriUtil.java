/*
 * Reads query parameters from a Uri and returns a default when the Uri is null, the key is
 * missing, or a number cannot be parsed.
 */
package cn.quavatro.base.utills;

import android.net.Uri;

public class UriUtil {

    /**
     * 获取Uri的查询参数
     * @param uri
     * @param key
     * @param def String default value
     * @return String
     */
    public static String getStringQueryParameter(Uri uri, String key, String def) {
        if (uri != null) {
            String opt = uri.getQueryParameter(key);
            if (opt != null) {
                return opt;
            }
        }
        return def;
    }

    /**
     * For example ?id=12 gives 12, while ?id=abc or a value beyond the long range gives def.
     */
    public static long getLongQueryParameter(Uri uri, String key, long def) {
        if (uri != null) {
            String opt = uri.getQueryParameter(key);
            if (opt != null) {
                try {
                    return Long.parseLong(opt);
                } catch (Exception ignore) {

                }
            }
        }
        return def;
    }
}
