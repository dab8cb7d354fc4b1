package photoview;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.quavatro.core.component.photos.PhotoActivity;
import cn.quavatro.core.module.permissions.PermissionRequester;

/**
 * Starts the picture download of a PhotoActivity once the storage request is answered. The page
 * is held weakly, so a pending request does not keep it alive.
 */
public class PermissionCallback implements PermissionRequester.Callback {

    public final WeakReference<PhotoActivity> activityRef;

    public PermissionCallback(PhotoActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean deniedForever) {
        PhotoActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            PhotoActivity.onDownloadConfirmed(activity, allGranted);
        }
    }
}
