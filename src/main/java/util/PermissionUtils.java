package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Runtime permission checks and the callback a permission request answers through.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Receives the answer of one request: whether all were granted, the granted and the denied
     * permissions, and whether a denied one can't be asked for again.
     */
    public interface Callback {
        void onResult(boolean allGranted, List<String> granted, List<String> denied, boolean deniedForever);
    }

    /**
     * True when every permission is granted; empty names count as granted.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
