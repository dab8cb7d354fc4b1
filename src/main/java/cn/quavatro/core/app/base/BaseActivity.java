/*
 * Base activity that orders page setup. onCreate may stop early through canCreate, then styles the
 * system bars, sets the layout and views, and holds back state restoration until runtime
 * permissions pass. State is saved and restored through StateHelper, using the activity's toString
 * as scope. If required permissions from getPermissions are missing, required and optional
 * permissions are requested together under REQUEST_CODE. onRequestPermissionsResult then either
 * restores the saved state or shows dialogs that offer retry, settings or closing the activity.
 */
package cn.quavatro.core.app.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.quavatro.core.R;

import systembar.NavigationBarHeight;
import helper.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import app.manager.ServiceLocator;

import state.StateHelper;
import state.StatefulPage;

/**
 * with saved instance state.
 */
public abstract class BaseActivity extends AppCompatActivity implements StatefulPage {

    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Kept from onCreate so that restoration after the permission result or a retry uses the
     * original bundle.
     */
    public Bundle savedState;

    public BaseActivity() {
    }

    @Override
    public boolean isStateRestored() {
        return StateHelper.isStateRestored(this);
    }

    @Override
    public boolean saveState(Bundle outState, String scope) {

        return StateHelper.saveState(this, outState, scope);
    }

    /**
     * Set to this in onCreate and cleared in onDestroy; used as the activity for permission
     * checks, requests, dialogs and settings.
     */
    public Activity currentActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing returns before any setup, so initContentView and initViews never run and
        // currentActivity stays null.
        if (!this.canCreate(savedInstanceState)) {
            this.finish();
            return;
        }

        this.applyStatusBarStyle(ServiceLocator.get(NavigationBarHeight.class));
        // Must be set before checkPermissionsAndInit, whose permission calls pass currentActivity.
        this.currentActivity = this;
        this.savedState = savedInstanceState;
        // init ui.
        initContentView();
        initViews();
        // check permission and next step
        checkPermissionsAndInit(true, savedInstanceState);
    }

    /**
     * check activity is created success or fail
     *
     * @param savedInstanceState state
     * @return true is right(default is true if not override this method)
     */
    public boolean canCreate(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void onDestroy() {
        this.currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scope is this activity's toString, the same value used when saving and restoring
        // through StateHelper.
        this.saveState(outState, this.toString());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        StateHelper.restoreState(this, savedInstanceState);
    }

    /**
     * status bar and navigation bar style by theme colors
     *
     * @param helper to check background color
     */
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        int primaryColor = this.getResources().getColor(R.color.colorPrimary);
        // The status bar style receives the inverse of colorPrimary's lightness, and the
        // navigation bar takes colorNavigation.
        boolean isLight = helper.isLightColor(primaryColor);

        Window window = this.getWindow();
        helper.setStatusBarStyle(window, !isLight);
        helper.setNavigationBarColor(this.getWindow(), this.getResources().getColor(R.color.colorNavigation));
    }

    /**
     * check permissions group
     *
     * @param alertDenied  request permission if deny, next alert
     * @param savedInstanceState saved state
     */
    public final void checkPermissionsAndInit(boolean alertDenied, Bundle savedInstanceState) {
        String[] permissions = this.getPermissions();
        // restoreState runs at once below API 23, when getPermissions is null or empty, or when
        // the required ones are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length >= 1) {
            if (!ServiceLocator.get(PermissionChecker.class).hasPermissions(this.currentActivity, permissions)) {
                // Only required permissions are checked, but optional ones join the request; for
                // example, missing {CAMERA} plus optional {LOCATION} asks for both.
                List<String> collected = this.collectPermissions();
                // The list can be empty when every required entry is an empty string, and then
                // nothing is requested.
                if (collected.size() > 0) {
                    this.requestPermissions(alertDenied, collected.toArray(new String[collected.size()]));
                } else {
                    this.restoreState(savedInstanceState);
                }
            } else {
                this.restoreState(savedInstanceState);
            }
        } else {
            this.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            String[] required = this.getPermissions();
            // A null required list counts as granted. Grants are judged against the required
            // permissions only, so a denied optional permission still lets restoration run.
            if (required == null || ServiceLocator.get(PermissionChecker.class).isAllGranted(permissions, grantResults, required)) {
                // 用户同意了该权限
                this.restoreState(this.savedState);
            } else {
                // 用户拒绝了该权限
                if (ServiceLocator.get(PermissionChecker.class).isPermanentlyDenied(this.currentActivity, permissions, grantResults, required)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.dialog_some_permissions_denied_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok,
                                    (dialog, which) -> this.showCheckPermissionsDenied(dialog, which))
                            .setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel,
                                    (dialog, which) -> this.onSomePermissionExit(dialog, which))
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.dialog_permissions_denied_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_permissions_denied_btn_ok,
                                    (dialog, which) -> this.onPermissionRetry(dialog, which))
                            .setNegativeButton(R.string.dialog_permissions_denied_btn_cancel,
                                    (dialog, which) -> this.onPermissionExit(dialog, which))
                            .show();
                }
            }
        }
    }

    /**
     * with request permissions,override to custom permission category.
     *
     * @return empty or permissions
     */
    public String[] getPermissions() {
        // The default null means base pages skip the permission request and restore state
        // directly.
        return null;
    }

    public void requestPermissions(boolean alertDenied, String[] permissions) {
        // Sends all collected permissions in one request under REQUEST_CODE; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this.currentActivity, permissions, REQUEST_CODE);
    }


    /**
     * with custom permissions
     * can override by page
     *
     * @return permissions can use
     */
    public String[] getOptionalPermissions() {
        return null;
    }

    /**
     * collect permissions
     *
     * @return all permissions
     */
    public List<String> collectPermissions() {
        // Required permissions come first, then optional ones, skipping null or empty entries and
        // keeping duplicates; for example {"A",""} and {"B"} give [A, B].
        String[] permissions = this.getPermissions();
        List<String> collected = new ArrayList<>();
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (!TextUtils.isEmpty(permissions[i])) {
                    collected.add(permissions[i]);
                }
            }
        }

        permissions = this.getOptionalPermissions();
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (!TextUtils.isEmpty(permissions[i])) {
                    collected.add(permissions[i]);
                }
            }
        }

        return collected;
    }

    public String[] getPermissionsArray() {
        List<String> collected = this.collectPermissions();
        String[] permissions;
        // An empty collection yields a zero-length array, never null.
        if (collected.size() > 0) {
            permissions = collected.toArray(new String[collected.size()]);
        } else {
            permissions = new String[0];
        }
        return permissions;
    }

    public final void onPermissionRetry(DialogInterface dialog, int which) {
        // 重新申请权限
        this.checkPermissionsAndInit(false, this.savedState);
    }

    public final void onPermissionExit(DialogInterface dialog, int which) {
        // finish activity
        this.finish();
    }

    public final void onSomePermissionExit(DialogInterface dialog, int which) {
        // finish activity
        this.finish();
    }

    public final void onRetryFromCheck(DialogInterface dialog, int which) {
        // 重新申请权限
        this.checkPermissionsAndInit(false, this.savedState);
    }

    public final void onExitFromCheck(DialogInterface dialog, int which) {
        // finish activity
        this.finish();
    }

    public final void showCheckPermissionsDenied(DialogInterface dialog, int which) {
        // The dialog is shown and app settings are opened in the same call, so the dialog is
        // waiting when the user returns; its OK re-runs the check and its cancel closes the
        // activity.
        new AlertDialog.Builder(this.currentActivity)
                .setMessage(R.string.dialog_some_check_permissions_denied_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_some_check_permissions_denied_btn_ok,
                        (d, w) -> this.onRetryFromCheck(d, w))
                .setNegativeButton(R.string.dialog_some_check_permissions_denied_btn_cancel,
                        (d, w) -> this.onExitFromCheck(d, w))
                .show();

        ServiceLocator.get(PermissionChecker.class).openSettings(this.currentActivity);
    }

    /**
     * ui layout
     *
     * @return layout id
     */
    @LayoutRes
    public abstract int getLayoutId();

    public void initContentView() {
        int layoutId = this.getLayoutId();
        // A non-positive id leaves setContentView uncalled, so the page has no content view from
        // this step.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
    }

    public abstract void initViews();

}
