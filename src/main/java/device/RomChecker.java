/*
 * Lower-cases the build's manufacturer and brand once per instance. Each vendor check matches its
 * names as substrings of either value, so a device whose brand is "Redmi" counts as Xiaomi
 * whatever its manufacturer says.
 */
package device;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone maker's system from the build's manufacturer and brand, to pick the matching
 * push service.
 */
public class RomChecker {

    public final String manufacturer = lower(Build.MANUFACTURER);
    public final String brand = lower(Build.BRAND);

    private static String lower(String text) {
        // Null or empty build values become "", which contains none of the vendor names, so every
        // check then returns false.
        return TextUtils.isEmpty(text) ? "" : text.toLowerCase();
    }

    private boolean is(String... names) {
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHuawei() {
        return is("huawei", "honor");
    }

    public boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public boolean isVivo() {
        return is("vivo", "iqoo");
    }

    public boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }
}
