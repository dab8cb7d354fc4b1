/*
 * Lists three permission groups (storage, phone state and fine location), each with whether it is
 * granted, followed by an explanation line. Every row carries the action key "permission", so
 * tapping any of them opens the app's permission settings through the PermissionChecker service.
 * The granted or not-permitted text is computed when buildItems runs from the base class's
 * loadData.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.Manifest;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import helper.PermissionChecker;

public class PermissionSettingPageFragment extends SettingItemPageFragment {

  @Override
  public boolean onSwitchItemClick(
      @NonNull CommonSettingAdapter.CheckedActionItem item, boolean checked, int position, float x, float y) {
    // buildItems adds no switch rows, so no switch on this page reaches this method.
    return false;
  }

  @Override
  public boolean onActionItemClick(
      @NonNull CommonSettingAdapter.CommonActionItem item, int position, float x, float y) {
    // Every row opens the same settings screen. Returning false tells the base class not to rebind
    // the row, so its status text changes only when the items are rebuilt.
    if ("permission".equals(item.actionKey)) {
      ServiceLocator.get(PermissionChecker.class).openSettings(getActivity());
    }
    return false;
  }

  @Override
  public void buildItems(@NonNull SettingItemBuilder builder) {
    final Resources resources = AppContext.getContext().getResources();
    final PermissionChecker checker = ServiceLocator.get(PermissionChecker.class);
    // From Android 13 (TIRAMISU, API 33) the storage row checks READ_MEDIA_IMAGES alone; below
    // that, it checks both external storage write and read.
    final String permissionsStorage[] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[] {
        Manifest.permission.READ_MEDIA_IMAGES
    } : new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE};
    builder.addAction(
            resources.getString(R.string.setting_permission_storage_title),
            resources.getString(R.string.setting_permission_storage_text),
            getPermissionText(checker, permissionsStorage),
            true, "permission", null)
        .addAction(
            resources.getString(R.string.setting_permission_phone_title),
            resources.getString(R.string.setting_permission_phone_text),
            getPermissionText(checker, Manifest.permission.READ_PHONE_STATE),
            true, "permission", null)
        .addAction(
            resources.getString(R.string.setting_permission_location_title),
            resources.getString(R.string.setting_permission_location_text),
            getPermissionText(checker, Manifest.permission.ACCESS_FINE_LOCATION),
            true, "permission", null)
        .addHeader(resources.getString(R.string.setting_permission_explain));
  }

  /**
   * Turns the checker's answer for the given permissions into the allowed or not-permitted label.
   * The storage row passes its whole array through the varargs, and the other rows pass one
   * permission each.
   */
  public CharSequence getPermissionText(PermissionChecker checker, String... permissions) {
    final Resources resources = AppContext.getContext().getResources();
    boolean enabled = checker.hasPermissions(getContext(), permissions);
    return resources.getString(enabled?R.string.setting_allow_access:R.string.setting_unpermitted_access);
  }
}
