/*
 * Reaches the permissions page through the privacy page and reads the status text each permission
 * row shows. It builds CommonActivity straight from FragmentHandlerActivity.createIntent and then
 * invokes the privacy list's row 4. open() builds a fresh activity on each call, so a permission
 * granted between two calls shows only in the second page.
 */
package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionSettingPageFragment open() {
        // The intent names the privacy page fragment and its title directly, skipping the settings
        // page.
        Intent intent = FragmentHandlerActivity.createIntent(app, app.nav.FragmentLauncher.class,
                PrivacySettingPageFragment.class.getName(), null, "隐私设置", null, CommonActivity.class);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PrivacySettingPageFragment privacy = (PrivacySettingPageFragment) activity.getCurrentFragment();
        // Row 4 of the privacy list replaces the current fragment with the permissions page; the
        // cast on return fails if it did not.
        privacy.onActionItemClick((CommonSettingAdapter.CommonActionItem) privacy.adapter.getItem(4), 4, 0, 0);
        return (PermissionSettingPageFragment) activity.getCurrentFragment();
    }

    /**
     * Reads the status text of the row at position; the row must be a CommonActionItem, or the
     * cast throws.
     */
    private static String status(PermissionSettingPageFragment page, int position) {
        return ((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(position)).status.toString();
    }

    @Test
    public void eachRowTellsWhetherItsPermissionIsGranted() {
        assertEquals("去设置", status(open(), 0));
        // Granted between the two opens, so only the second, freshly built page sees
        // READ_MEDIA_IMAGES as granted on row 0.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals("已允许", status(open(), 0));
    }
}
