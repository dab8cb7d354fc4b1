/*
 * Parses a query string into a map of decoded pairs, and reads typed values from such a map with a
 * default for absent keys. Call parseQuery first, then the getters; each getter falls back to its
 * default when the map is null or has no such key.
 */
package app.link;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QueryParams {

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> queryMap = new HashMap<>();

        if (null == query || query.isEmpty()) {
            return queryMap;
        }

        // Drops everything up to the first '?', so either a full URL or a bare query can be
        // passed.
        int questionMark = query.indexOf('?');
        if (questionMark != -1) {
            query = query.substring(questionMark + 1);
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives a -> "b=c".
            // Pairs with no '=' or an empty value are skipped, a later duplicate key overwrites an
            // earlier one, and a pair with a bad % escape is dropped.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
                try {
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = URLDecoder.decode(keyValue[1], "UTF-8");
                    queryMap.put(key, value);
                } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
                }
            }
        }

        return queryMap;
    }


    public static String getString(Map<String, String> query, String key, String defVal) {
        return (null == query || !query.containsKey(key)) ? defVal : query.get(key);
    }

    public static int getInt(Map<String, String> query, String key, int defVal) {
        return (null == query || !query.containsKey(key)) ? defVal : parseInt(query.get(key), defVal);
    }

    public static long getLong(Map<String, String> query, String key, long defVal) {
        return (null == query || !query.containsKey(key)) ? defVal : parseLong(query.get(key), defVal);
    }

    public static float getFloat(Map<String, String> query, String key, float defVal) {
        return (null == query || !query.containsKey(key)) ? defVal : parseFloat(query.get(key), defVal);
    }

    public static boolean getBoolean(Map<String, String> query, String key, boolean defVal) {
        return (null == query || !query.containsKey(key)) ? defVal : parseBoolean(query.get(key), defVal);
    }

    /**
     * These number parsers return the default on null or malformed text; for example,
     * parseInt("12a", 5) gives 5.
     */
    public static int parseInt(String val, int defVal) {
        int result = defVal;
        try {
            result = Integer.parseInt(val);
        } catch (Exception e) {
        }
        return result;
    }

    public static long parseLong(String val, long defVal) {
        long result = defVal;
        try {
            result = Long.parseLong(val);
        } catch (Exception e) {
        }
        return result;
    }

    public static float parseFloat(String val, float defVal) {
        float result = defVal;
        try {
            result = Float.parseFloat(val);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Boolean.parseBoolean does not throw: "true" in any case gives true, and any other text or
     * null gives false, so defVal is never returned from here.
     */
    public static boolean parseBoolean(String val, boolean defVal) {
        boolean result = defVal;
        try {
            result = Boolean.parseBoolean(val);
        } catch (Exception e) {
        }
        return result;
    }
}
