package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    @Test
    public void privacyPageListsItsRowsAndStoresTheStatusSwitch() {
        FragmentLauncher.openSettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.id_privacy_setting).performClick();
        PrivacySettingPageFragment page = (PrivacySettingPageFragment) activity.getCurrentFragment();
        assertEquals("隐私设置", activity.titleView.getText().toString());
        assertEquals(8, page.adapter.getItemCount());
        assertEquals("应用权限", ((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(0)).title.toString());

        CommonSettingAdapter.CheckedActionItem status = (CommonSettingAdapter.CheckedActionItem) page.adapter.getItem(6);
        assertTrue(status.checked);
        assertTrue(page.onSwitchItemClick(status, false, 6, 0, 0));
        assertFalse(app.getSharedPreferences("privacy_data", Context.MODE_PRIVATE).getBoolean("status", true));

        page.onActionItemClick((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(4), 4, 0, 0);
        assertTrue(activity.getCurrentFragment() instanceof PermissionSettingPageFragment);
        assertEquals("权限管理", activity.titleView.getText().toString());
    }
}
