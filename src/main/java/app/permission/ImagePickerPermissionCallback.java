/*
 * Opens the image picker once every requested permission is granted. The host is held weakly and
 * must be a Fragment or an Activity; the picker starts with request code 1001, which the host's
 * result handling must match. If the host is gone or of another type, an error or warning message
 * is shown instead. The reference is cleared after each result, so any later result only shows the
 * error.
 */
package app.permission;

import log.Logger;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.toast.Alerts;

public class ImagePickerPermissionCallback implements PermissionRequester.Callback {

    public final WeakReference<Object> activityRef;
    public final String[] permissions;

    /**
     * A null host leaves activityRef null. The permissions given here are also what the picker
     * intent is built from.
     */
    public ImagePickerPermissionCallback(Object activity, String ...permissions){
        this.activityRef = activity==null?null:new WeakReference<>(activity);
        this.permissions = permissions;
    }

    @Override
    public void onPermissionResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList, boolean isSpecial) {
        Logger.warn("EdPermissions.request", "onRequestPermissionsResult", allGranted);
        if (allGranted) {
            Intent intent = ImagePicker.createPickIntentWithMimeTypes(permissions);
            Object activity = activityRef==null?null:activityRef.get();
            if (activity == null) {
                Alerts.showErrorRes(null, R.string.string_msg_params_get_error, 0);
            } else if (activity instanceof Fragment) {
                ((Fragment) activity).startActivityForResult(intent, 1001);
            } else if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(intent, 1001);
            } else if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(intent, 1001);
            } else {
                Alerts.showWarning(null, R.string.string_msg_page_ui_error, 0);
            }
        } else {
            // A denial shows a message only when isSpecial is true; otherwise it passes silently.
            if (isSpecial){
                Alerts.toastRes(cn.quavatro.ui.R.string.dialog_some_check_permissions_denied_message);
            }
        }
        if (activityRef!=null){
            activityRef.clear();
        }
    }
}
