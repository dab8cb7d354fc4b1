package cn.quavatro.core.module.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import util.PermissionUtils;

/**
 * Asks for runtime permissions through EdPermissionsActivity, telling the user first why they are
 * needed.
 */
public final class PermissionRequester {

    private PermissionRequester() {
    }

    /**
     * The answer of a request: whether all were granted, the granted and the denied permissions,
     * and whether a denied one can't be asked for again (only the settings page can grant it).
     */
    public interface Callback {
        void onPermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean deniedForever);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return context != null && PermissionUtils.checkPermissions(context, permissions);
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    /**
     * Asks for the permissions. The hint says what they are for: with confirm the user must accept
     * it in a dialog before the system asks (cancelling answers denied), otherwise it is shown
     * while the system asks. Granted permissions are answered at once.
     */
    public static void request(Context context, CharSequence hint, boolean confirm, Callback callback, String... permissions) {
        PermissionUtils.Callback result = (allGranted, granted, denied, deniedForever) -> {
            if (callback != null) {
                callback.onPermissionResult(allGranted, granted, denied, deniedForever);
            }
        };
        if (context == null || TextUtils.isEmpty(hint) || hasPermissions(context, permissions)) {
            EdPermissionsActivity.request(context, result, permissions);
        } else if (confirm && context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setMessage(hint)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> EdPermissionsActivity.request(context, result, permissions))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        List<String> denied = new ArrayList<>();
                        for (String permission : permissions) {
                            denied.add(permission);
                        }
                        result.onResult(false, new ArrayList<>(), denied, false);
                    })
                    .setCancelable(false)
                    .show();
        } else {
            Toast.makeText(context.getApplicationContext(), hint, Toast.LENGTH_LONG).show();
            EdPermissionsActivity.request(context, result, permissions);
        }
    }

    /**
     * Asks for what saving a picture to the gallery needs: nothing from Android 10 on, the
     * external storage permission before.
     */
    public static void request(Context context, Callback callback) {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[0]
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        request(context, null, false, callback, permissions);
    }
}
