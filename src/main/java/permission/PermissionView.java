/*
 * Callbacks a host screen implements so the presenter can request permissions, look up its panels,
 * query rationale state and receive the final result.
 */
package permission;

import android.view.View;

import androidx.annotation.IdRes;

import java.util.List;

public interface PermissionView {

    void requestPermissions(String[] permissions);

    void onPermissionResult(boolean success, List<String> grantedPermissions, List<String> deniedPermissions, boolean rejectForever);

    boolean shouldShowRequestPermissionRationale(String permission);

    <T extends View> T findViewById(@IdRes int id);
}
