/*
 * Base screen that sets an optional layout, registers itself with ActivityManagerHelper for its
 * lifetime, reports resume and pause to StatService, and runs a permission flow once per instance.
 * On the first onResume, onPreResume runs, then the must-have and optional permissions declared by
 * subclasses are requested. Once the must-have ones are held, or none are needed,
 * onInitPermissionData runs at most once per request round. Denied results lead to dialogs that
 * retry, send the user to settings, or finish the activity.
 */
package cn.quavatro.base.core.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.R;
import cn.quavatro.base.utills.PermissionUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Request code shared by every permission request here; onRequestPermissionsResult ignores any
     * other code.
     */
    private static final int DEFAULT_REQUEST_PERMISSION = 101;
    protected Activity mCtx;
    /**
     * True until the first onResume, so the permission flow starts once per instance, not on every
     * return to the foreground.
     */
    private boolean mIsFirst = true;
    /**
     * Guards onInitPermissionData against running twice; cleared whenever a new request round
     * begins.
     */
    private boolean mIsInitPermissionData = false;

    /**
     * Called instead of a direct request only on the first round; the default just requests the
     * list under DEFAULT_REQUEST_PERMISSION.
     */
    protected void showFirstPremissionsTip(String[] showPermissions){
        ActivityCompat.requestPermissions(mCtx, showPermissions, DEFAULT_REQUEST_PERMISSION);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mCtx = this;
        int layoutViewId = getLayoutViewId();
        // Zero, the default from getLayoutViewId, means the subclass sets its own content.
        if (layoutViewId > 0) {
            setContentView(layoutViewId);
        }
        this.mIsFirst = true;
        ActivityManagerHelper.getInstance().addActivity(this.mCtx);
    }

    protected void onDestroy() {
        // Removed before super.onDestroy and before mCtx is cleared, since mCtx is the key used
        // for removal.
        ActivityManagerHelper.getInstance().removeActivity(this.mCtx);
        super.onDestroy();
        this.mCtx = null;
    }

    protected void onResume() {
        super.onResume();
        if (this.mIsFirst) {
            this.mIsFirst = false;
            onPreResume();
            requestPermissionAndContacts(true);
        }
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for DEFAULT_REQUEST_PERMISSION are handled; with no must-have
        // permissions nothing happens.
        if (requestCode != DEFAULT_REQUEST_PERMISSION) {
            return;
        }
        String[] mustPermissions = getMustPermission();
        if(mustPermissions==null){
            return;
        }
        // If all must-have permissions are granted, onInitPermissionData runs. Otherwise
        // checkSomeDenied picks between the settings route and a plain retry dialog.
        if (PermissionUtil.checkGranted(permissions, grantResults,mustPermissions )) {
            initPermissionData();
        } else if (PermissionUtil.checkSomeDenied(mCtx, permissions, grantResults,mustPermissions )) {
            new AlertDialog.Builder(BaseActivity.this).setMessage(R.string.dialog_some_permissions_denied_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok,
                            (dialog, which) -> {
                                // The second dialog is shown and settings are opened at the same
                                // moment, so on return the user can retry the request or finish.
                                new AlertDialog.Builder(mCtx).setMessage(R.string.dialog_some_check_permissions_denied_message)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.dialog_some_check_permissions_denied_btn_ok,
                                                (dialogNo, whichNo) ->{
                                                    requestPermissionAndContacts();
                                                })
                                        .setNegativeButton(R.string.dialog_some_check_permissions_denied_btn_cancel,
                                                (dialogNo, whichNo) -> finish()).show();
                                PermissionUtil.startSetting(BaseActivity.this);
                            }).setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel, (dialog, which) -> finish()).show();
        } else {
            new AlertDialog.Builder(BaseActivity.this).setMessage(R.string.dialog_permissions_denied_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_permissions_denied_btn_ok,
                            (dialog, which) -> requestPermissionAndContacts())
                    .setNegativeButton(R.string.dialog_permissions_denied_btn_cancel, (dialog, which) -> finish()).show();
        }
    }


    private void requestPermissionAndContacts() {
        requestPermissionAndContacts(false);
    }

    private void requestPermissionAndContacts(final boolean showTip) {
        mIsInitPermissionData = false;
        String[] declaredPermissions = getMustPermission();

        // No request is needed below API 23, when no must-have permissions are declared, or when
        // all are already held; optional permissions alone never trigger a request.
        if(Build.VERSION.SDK_INT < 23 || declaredPermissions==null|| declaredPermissions.length<1 || PermissionUtil.hasPermissions(mCtx, declaredPermissions)){
            initPermissionData();
        }else{
            // Must-have and then optional permissions are merged, skipping null or empty entries;
            // an empty result issues no request.
            List<String> list = new ArrayList<>();
            if(declaredPermissions!=null) {
                for (int i = 0; i < declaredPermissions.length; i++) {
                    if (!TextUtils.isEmpty(declaredPermissions[i])) {
                        list.add(declaredPermissions[i]);
                    }
                }
            }
            declaredPermissions = getOptionalPermission();
            if(declaredPermissions!=null) {
                for (int i = 0; i < declaredPermissions.length; i++) {
                    if (!TextUtils.isEmpty(declaredPermissions[i])) {
                        list.add(declaredPermissions[i]);
                    }
                }
            }
            if(list.size()>0) {
                if (showTip) {
                    showFirstPremissionsTip(list.toArray(new String[list.size()]));
                } else {
                    ActivityCompat.requestPermissions(mCtx, list.toArray(new String[list.size()]), DEFAULT_REQUEST_PERMISSION);
                }
            }
        }
    }

    /**
     * Only the first call per request round reaches the subclass hook.
     */
    private void initPermissionData() {
        if(!mIsInitPermissionData){
            mIsInitPermissionData = true;
            onInitPermissionData();
        }
    }

    protected int getLayoutViewId() {
        return 0;
    }

    /**
     * Subclasses return the permissions that gate onInitPermissionData; null or empty skips the
     * request flow.
     */
    protected String[] getMustPermission(){
        return null;
    }

    protected String[] getOptionalPermission(){
        return null;
    }

    protected void onInitPermissionData() {

    }

    protected void onPreResume() {
    }

}
