/*
 * Lists local album images once media or storage permission is granted, and lets the user pick an
 * image document to return as a resource. loadData asks for permission instead of loading.
 * onPermissionResult then either clears the status and runs the parent load, or shows an error
 * page whose button raises a status event that onStatusEvent turns into a new request. The picker
 * launcher is registered in onCreate. Its result arrives in onActivityResult, which wraps the
 * resolved Uri in a ResourceBean and sends it under the request key.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import album.AlbumLoader;

import app.menu.ViewPage;
import app.toast.Alerts;

import status.StatusListener;

import statusviews.StatusViewFactory;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import settings.PermissionSettingsPage;

import uriutil.UriUtils;

import app.presenter.DataPresenter;

/*
    相册资源列表（本地资源）
 */
public class AlbumResourceDataViewFragment extends ResourceDataViewFragment implements ActivityResultCallback<Uri>, StatusListener {

    /**
     * Set in onCreate and null before then, which the click handler checks.
     */
    public ActivityResultLauncher<String[]> imagePickerLauncher;


    @Override
    public void loadData() {
        // False marks this as an automatic request, so a permanent denial only shows the error
        // page and does not open settings.
        requestStoragePermission(false);
    }

    @Override
    public DataPresenter createBeanLoader() {
        return new AlbumLoader();
    }

    @Override
    public void onExtraItemClick(Object item, RecyclerView rv, View cellView, RecyclerView.ViewHolder vh, int position, float x, float y) {
        if (item instanceof CommonMenuBean && "album".equals(((CommonMenuBean) item).getCmd())) {
            if (imagePickerLauncher != null && imagePickerLauncher != null) {
                // The OpenDocument contract filters by MIME type, so only these four image types
                // can be picked.
                imagePickerLauncher.launch(new String[]{"image/jpg","image/jpeg","image/png","image/webp"});
            }
        }
    }

    /**
     * clickable is true only for requests started from the error page's button.
     */
    public final void onPermissionResult(boolean clickable, boolean isAllGranted, List grant, List denied, boolean isAllNeverAsk) {
        if (isAllGranted) {
            // An empty status with no page clears any earlier permission error before the parent
            // load runs.
            getResourcePageHost().showStatus("", null);
            super.loadData();
            return;
        }
        // The action string request_permissions is what onStatusEvent matches to ask again.
        getResourcePageHost().showStatus("error", StatusViewFactory.createActionPage(null, getString(R.string.string_permissions_denied_message),
                R.drawable.ic_status_await, "request_permissions", getString(R.string.dialog_permissions_denied_btn_ok)));
        // If the user asked again and every permission is marked never-ask, the system dialog
        // cannot appear, so the app settings page opens instead.
        if (clickable && isAllNeverAsk) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            ServiceLocator.get(PermissionSettingsPage.class).open(getActivity());
        }
    }

    @Override
    public void onActivityResult(Uri result) {
        // Null means the picker was cancelled, so nothing is sent.
        if (result == null) {
            return;
        }
        Bundle args = getArguments();
        String type = args != null ? args.getString("type", null) : null;
        // The masking flag is true only when the type argument equals masking; the bean goes to
        // the listener on this fragment's request key.
        sendFragmentResult(getRequestKey(),buildResultBundle(ResourceBean.create(UriUtils.resolve(result), "masking".equals(type)), null));
    }

    public final void requestStoragePermission(boolean clickRequest){
        String[] permissions;
        // From Android 13 on, reading images needs READ_MEDIA_IMAGES; older versions request the
        // read and write external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }
        else {
            permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        // The lambda carries clickRequest through, so the result handler knows whether the user
        // started this request.
        PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false
                , (allGranted, granted, denied, deniedForever) -> onPermissionResult(clickRequest, allGranted, granted, denied, deniedForever), permissions);
    }

    @Override
    public boolean onStatusEvent(ViewPage viewPage, String event, String action) {
        // Only the reload event from the permission error page is handled; returning false leaves
        // other events to other handlers.
        if ("reload".equals(event) && "request_permissions".equals(action)) {
            requestStoragePermission(true);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX requires launchers to be registered before the fragment is started, so this
        // happens here rather than on click.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
    }

    @Override
    public void onViewCreated2(View view) {
        super.onViewCreated2(view);
        getResourcePageHost().setStatusListener(this);
    }
}
