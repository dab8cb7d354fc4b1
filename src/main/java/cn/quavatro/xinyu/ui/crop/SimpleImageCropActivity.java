/*
 * Crops one image without ratio or rotation controls, using a CropResult passed in the "config"
 * extra. The static launchers first request image access: READ_MEDIA_IMAGES on API 33 and above,
 * otherwise external-storage write and read. Only when that is granted do they start the activity
 * with REQUEST_CODE, "flag", "config" and an optional "title". canCreate checks the config and
 * records the flag; initViews then loads the image into cropView. Submit returns the crop under
 * "data" with RESULT_OK, while back opens a dialog that either submits or leaves.
 */
package cn.quavatro.xinyu.ui.crop;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.toast.Alerts;

import systembar.NavigationBarHeight;

public class SimpleImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the intent in canCreate and returned as is by submitCrop, so it may be null.
     */
    public String flag;
    public ImageCropView cropView;
    /**
     * Differs from ImageCropActivity.REQUEST_CODE, so a caller that uses both screens can tell
     * their results apart.
     */
    public static final int REQUEST_CODE = 6031;
    /**
     * Callback for the permission request. When permissions pass it launches with REQUEST_CODE;
     * when they fail, a toast appears only if showDenied is set.
     */
    public static void startCropActivity(FragmentActivity activity, String flag, String title, ImageCropView.CropResult config, boolean passed, List grants, List denied, boolean showDenied) {
        if (passed) {
            Intent intent = new Intent(activity, SimpleImageCropActivity.class);
            intent.putExtra("flag", flag);
            if (title != null) {
                intent.putExtra("title", title);
            }
            intent.putExtra("config", config);
            activity.startActivityForResult(intent, REQUEST_CODE);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.app_fade);
        } else if (showDenied) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * Unlike the activity variant, a denied request is dropped here without a toast. title is put
     * only when it is non-null, so initViews falls back to its default.
     */
    public static void startCropFromFragment(Fragment fragment, String flag, ImageCropView.CropResult config,String title, boolean passed, List grants, List denied, boolean showDenied) {
        if (passed) {
            Intent intent = new Intent(fragment.getContext(), SimpleImageCropActivity.class);
            intent.putExtra("flag", flag);
            intent.putExtra("config", config);
            if (title != null) {
                intent.putExtra("title", title);
            }
            fragment.startActivityForResult(intent, REQUEST_CODE);
            fragment.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.app_fade);
        }
    }

    /**
     * 请求存储权限后跳转裁剪页面。
     */
    public static void launchFromFragment(Fragment fragment,ImageCropView.CropResult cropData){
        requestPermissionsAndLaunchFromFragment(fragment,"",null,cropData);
    }
    /**
     * Chooses the same permission set that getPermissions returns. The lambda passes the outcome,
     * with the captured flag, title and config, to startCropFromFragment; a null fragment returns
     * at once.
     */
    public static void requestPermissionsAndLaunchFromFragment(Fragment fragment,String flag,String title,ImageCropView.CropResult cropData){
        if(fragment == null ){
            return;
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?new String[]{
                Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionRequester.request(
                fragment.getContext(),
                AppContext.getString(R.string.permission_tip_storage), false,
                (passed, grants, denied, showDenied) -> startCropFromFragment(fragment,flag,cropData,title,passed,grants,denied,showDenied),
                permissions
        );
    }

    /**
     * 请求存储权限后跳转裁剪页面。
     */
    public static void launchFromActivity(FragmentActivity activity, ImageCropView.CropResult cropData){
        launchWithFlag(activity,"",cropData);
    }
    /**
     * 请求存储权限后跳转裁剪页面。
     */
    public static void launchWithFlag(FragmentActivity activity, String flag, ImageCropView.CropResult cropData){
        requestPermissionsAndLaunch(activity,flag,null,cropData);
    }
    /**
     * Works like the fragment variant but launches through startCropActivity, which shows a toast
     * on denial when showDenied is set.
     */
    public static void requestPermissionsAndLaunch(FragmentActivity activity,String flag,String title,ImageCropView.CropResult cropData){
        if(activity == null ){
            return;
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?new String[]{
                Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionRequester.request(
                activity,
                AppContext.getString(R.string.permission_tip_storage), false,
                (passed, grants, denied, showDenied) -> startCropActivity(activity,flag,title,cropData,passed,grants,denied,showDenied),
                permissions
        );
    }

    public void onPreCreate() {

    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight statusBarHeightUtil) {
        // Icon style, status bar color and navigation bar color are all derived from colorPrimary,
        // as in ImageCropActivity.
        statusBarHeightUtil.setStatusBarStyle(getWindow(), !statusBarHeightUtil.isLightColor(getResources().getColor(R.color.colorPrimary)));
        statusBarHeightUtil.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
        statusBarHeightUtil.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_image_crop;
    }

    @Override
    public void initViews() {
        cropView = findViewById(R.id.cropView);
        // Loads the config's own uri. If cropView rejects it, the screen cancels and returns
        // before any click listener is attached.
        ImageCropView.CropResult cropConfig = (ImageCropView.CropResult) getIntent().getSerializableExtra("config");
        if (!cropView.load(cropConfig, cropConfig.uri)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        TextView titleView = findViewById(R.id.title);
        // A null or empty "title" extra falls back to "裁剪图像".
        titleView.setText(TextUtils.isEmpty(title) ? "裁剪图像" : title);
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState) {
        // Returns false when there is no intent, when "config" is absent, or when isValid fails.
        // It also stores the flag that submitCrop later sends back.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        this.flag = intent.getStringExtra("flag");
        Serializable cropConfig = intent.getSerializableExtra("config");
        return cropConfig != null && ((ImageCropView.CropResult) cropConfig).isValid();
    }

    public final void onConfirmSubmit(DialogInterface dialog, int which) {
        // The dialog's positive button, which submits just as the submit button does.
        submitCrop();
    }

    public final void onCancelExit(DialogInterface dialog, int which) {
        // Calls super.onBackPressed so that the overridden dialog is skipped and the screen really
        // closes; no result is set here.
        super.onBackPressed();
    }

    public boolean onInterceptExtras(Bundle extras, HashMap<String, Serializable> fillBacks) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks whether to submit the current crop.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("是否提交当前裁剪的图片内容?")
                .setPositiveButton("确定", (dialog, which) -> onConfirmSubmit(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onCancelExit(dialog, which))
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
            return;
        }
        if (v.getId() == R.id.submit) {
            submitCrop();
        }
    }
    public void submitCrop(){
        // If cropView is null or crop fails, a toast is shown and the screen stays open. Otherwise
        // the flag and the crop are returned with RESULT_OK.
        ImageCropView.CropResult cropData = cropView == null ? null : cropView.crop();
        if (cropData == null) {
            Toast.makeText(getApplicationContext(), "图片裁剪失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        intent.putExtra("data", cropData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit fade on every finish, including after a failed load in initViews.
        overridePendingTransition(R.anim.app_fade, R.anim.fade_out);
    }

    public boolean onInterceptState(Bundle instanceState, HashMap<String, Serializable> fillBacks) {
        return false;
    }

    @Override
    public String[] getPermissions() {
        // API 33 (TIRAMISU) and above need only READ_MEDIA_IMAGES; older versions request both
        // external-storage permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?new String[]{
                Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
