/*
 * Shows a select button that opens the image picker, then routes the picked images by the "view"
 * key of a query string passed in the page arguments under "data". initView parses that string
 * once into pageArgs and builds selectConfig for the two known view types. onClick needs a
 * non-null selectConfig and the storage or image permission before it launches the picker.
 * onActivityResult reads the same "view" key again: the slicer view opens a slicer page with the
 * first image, and the producer_media view hands every picked image to the share screen.
 */
package cn.quavatro.xinyu.module.plugin.page;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.ui.share.CommonShareViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;
import resource.ClickGuard;
import app.manager.ServiceLocator;
import mediapicker.MediaQuery;
import app.media2.MediaStoreHelper;
import net.zallario.QueryParams;
import app.toast.Alerts;

public class PluginMediaSelectPageFragment extends PluginPageFragment implements ActivityResultCallback<List<Uri>>, View.OnClickListener {
    /**
     * Registered in initView with a multiple-pick contract whose Boolean input is taken from
     * selectConfig in onClick; results arrive in onActivityResult.
     */
    public ActivityResultLauncher<Boolean> mediaPickerLauncher;
    /**
     * Stays null for an unknown view type, which turns the select button into a no-op.
     */
    public MediaQuery selectConfig;

    /**
     * Read again in onActivityResult, so it must be set before any picker result arrives.
     */
    public QueryParams pageArgs;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_page_select_media_fragment;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        // No state is kept; both save and restore report false.
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void initView(View view) {
        // Registered during view setup; the launcher is only used later, from onClick.
        mediaPickerLauncher = registerForActivityResult(new ImagePicker.MultiplePickContract(), this);
        view.findViewById(R.id.select).setOnClickListener(this);
        String data = getPageArguments().getString("data");
        pageArgs = new QueryParams(data);
        String type = pageArgs.getString("view", null);
        if ("slicer".equals(type)) {
            // The two configs share the same image selection and differ only in their first
            // argument.
            selectConfig = new MediaQuery(1, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
        } else if ("producer_media".equals(type)) {
            selectConfig = new MediaQuery(-9, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
        } else {
            // Unknown view type: ask the user to update and leave the page
            Alerts.showWarning(null, R.string.string_msg_error_update_ver, R.string.string_hint);
            this.closePage();
        }
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onActivityResult(List<Uri> result) {
        if (result != null && result.size() > 0) {
            String type = pageArgs.getString("view", null);
            if ("slicer".equals(type)) {
                // Only the first URI is passed on, as a string, even if several were picked.
                openPage(SlicerPageFragment.class.getName(), result.get(0).toString(), true);
            } else if ("producer_media".equals(type)) {
                Intent intent = new Intent(getContext(), CommonShareViewActivity.class);
                intent.putExtra(Intent.EXTRA_STREAM, new ArrayList<>(result));
                // The title comes from the "name" query key, with a fixed default when it is
                // absent.
                intent.putExtra("title", pageArgs.getString("name", "智能填充"));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any button is handled.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.back) {
            closePage();
        } else if (viewId == R.id.select) {
            if (selectConfig != null) {
                // Android 13+ uses the granular image permission instead of the storage ones
                PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, grantedList, deniedList, alwaysDenied) -> {
                    if (allGranted) {
                        // Passes false to the picker contract only when the query's max() is 1;
                        // any other value passes true.
                        mediaPickerLauncher.launch(selectConfig.max() != 1);
                    } else if (alwaysDenied) {
                        Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
                    }
                }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }

    }
}
