/*
 * Helps with runtime permissions. Two methods read the arrays delivered with a permission request
 * result, one checks what is currently granted, and one opens the app's system settings page.
 * checkGranted reports whether any permission in permissionList was refused. checkSomeDenied
 * reports whether such a refusal also has shouldShowRequestPermissionRationale returning false. If
 * the settings page cannot be opened, startSetting shows a toast through ToastUtil.
 */
package cn.quavatro.base.utills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * 检查返回结果中，是否全部授权了
     * @param permissions
     * @param grantResults
     * @param permissionList
     * @return true/false  true-没有被拒绝权限，false-存在被拒绝权限
     */
    public static boolean checkGranted(@NonNull String[] permissions, @NonNull int[] grantResults,
                                       String[] permissionList) {
        // Starts at true, so a null or empty permissionList, or a null array, counts as all
        // granted.
        boolean granted = true;
        if (permissionList != null && permissionList.length >= 1 && permissions != null && grantResults != null) {
            // grantResults must be at least as long as permissions, since it is indexed by the
            // same i.
            for (int i = 0, len = permissions.length; i < len; i++) {
                // Only refused entries named in permissionList count, e.g. permissions {CAMERA,
                // RECORD_AUDIO} with results {granted, denied} and a list of {CAMERA} returns
                // true.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !TextUtils.isEmpty(permissions[i])) {
                    for (int j = 0; j < permissionList.length; j++) {
                        if (permissions[i].equals(permissionList[j])) {
                            granted = false;
                            break;
                        }
                    }
                }
            }
        }
        return granted;
    }

    /**
     * 检查是有授权被拒绝
     * @param activity
     * @param permissions
     * @param grantResults
     * @param permissionList
     * @return
     */
    public static boolean checkSomeDenied(Activity activity, @NonNull String[] permissions,
                                         @NonNull int[] grantResults, String[] permissionList) {
        boolean denied = false;
        // Unlike checkGranted, null permissions or grantResults are not guarded here and would
        // throw, while a null activity returns false.
        if (permissionList != null && permissionList.length >= 1 && activity != null) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !TextUtils.isEmpty(permissions[i])) {
                    for (int j = 0; j < permissionList.length; j++) {
                        if (permissions[i].equals(permissionList[j])
                                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionList[j])) {
                            denied = true;
                            break;
                        }
                    }
                }
            }
        }
        return denied;
    }

    /**
     * Returns true if the Activity has access to all given permissions.
     * Always returns true on platforms below M.
     * @param context The Context to check.
     * @param permissions The permissions to check.
     * @return true if the Activity has access to all given permissions.
     */
    public static boolean hasPermissions(Context context, @NonNull String... permissions) {
        // With a null or empty permissions array the check is skipped and true is returned, so the
        // null-context exception is thrown only when there is something to check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length >= 1) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first permission that is not granted.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 打开应用权限信息设置页面
     * @param activity
     */
    public static void startSetting(Activity activity) {
        try {
            // Opens the details page for this app's own package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including the exception a null activity causes, shows this toast
            // instead of being thrown.
            ToastUtil.s("开启软件权限设置失败，请手动开启！");
        }
    }
}
