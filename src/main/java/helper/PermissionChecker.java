package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and the way to the app's system settings page.
 */
public class PermissionChecker {

    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether every required permission was granted in this request's results.
     */
    public boolean isAllGranted(String[] permissions, int[] grantResults, String[] required) {
        List<String> asked = Arrays.asList(permissions);
        for (String permission : required) {
            int index = asked.indexOf(permission);
            if (index < 0 || index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a required permission was denied with "don't ask again", so only the settings page
     * can grant it.
     */
    public boolean isPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults, String[] required) {
        List<String> needed = Arrays.asList(required);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (needed.contains(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
