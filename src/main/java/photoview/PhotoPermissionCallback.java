package photoview;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.quavatro.core.component.photos.PhotosActivity;
import cn.quavatro.core.module.permissions.PermissionRequester;

/**
 * Starts the download of the picture that was showing when the storage request was made, once it
 * is answered. The page is held weakly, so a pending request does not keep it alive.
 */
public class PhotoPermissionCallback implements PermissionRequester.Callback {

    public final WeakReference<PhotosActivity> activityRef;
    public final String url;

    public PhotoPermissionCallback(PhotosActivity activity, String url) {
        this.activityRef = new WeakReference<>(activity);
        this.url = url;
    }

    @Override
    public void onPermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean deniedForever) {
        PhotosActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            PhotosActivity.onDownloadConfirmed(activity, url, allGranted);
        }
    }
}
