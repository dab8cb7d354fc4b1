/*
 * Robolectric tests of the notification settings page, reached from the settings page.
 * openFromSettings launches it via FragmentLauncher, builds CommonActivity from the recorded
 * intent, clicks the push entry and drains the main looper after each step. With notifications on,
 * the switches reflect stored values and a tap stores the new one. With notifications off on the
 * shadowed NotificationManager, the tip reads 已关闭 and the switch is off and disabled, while the
 * stored value stays as it was.
 */
package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import app.settings.SettingsStore;
import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class PushPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        ServiceLocator.clear();
        // Each test is a new start of the app: no shared helpers or settings kept from another.
        ServiceLocator.instances.clear();
        SettingsStore.instance = null;
    }

    private CommonActivity openFromSettings() {
        // Only records the start on the shadow application; the activity is built from that intent
        // next.
        FragmentLauncher.openSettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second idle lets the push page replace the settings page before the caller reads it.
        activity.findViewById(R.id.id_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withNotificationsOnTheSwitchesShowAndStoreTheirValues() {
        // Stored before opening, so the recommend switch must show off while push_xinyu, which is
        // unset, shows its default on.
        SettingsStore.getDefault().putBoolean("push_recommend", false);
        CommonActivity activity = openFromSettings();
        // The click on the push entry must have swapped the current fragment to PushPageFragment.
        assertTrue(activity.getCurrentFragment() instanceof PushPageFragment);
        assertEquals("通知设置", activity.titleView.getText().toString());
        // 已开启 follows the system notification state, which this test leaves on.
        assertEquals("已开启", ((TextView) activity.findViewById(R.id.tip)).getText().toString());
        SwitchButton xinyu = activity.findViewById(R.id.switch_button_xinyu);
        assertTrue(xinyu.isChecked());
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_button_recommend)).isChecked());

        xinyu.performClick();
        // The default true in the read means only a stored false passes: one tap turns the on
        // switch off.
        assertFalse(SettingsStore.getDefault().getBoolean("push_xinyu", true));
    }

    @Test
    public void withNotificationsOffTheSwitchesAreOffAndStoredValuesKept() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set before opening, since the page reads the notification state as it is built.
        shadowOf(manager).setNotificationsEnabled(false);
        CommonActivity activity = openFromSettings();
        assertEquals("已关闭", ((TextView) activity.findViewById(R.id.tip)).getText().toString());
        SwitchButton xinyu = activity.findViewById(R.id.switch_button_xinyu);
        assertFalse(xinyu.isChecked());
        // Off and disabled together, so the switch can't be turned on while the system blocks
        // notifications.
        assertFalse(xinyu.isEnabled());
        // The off display doesn't write: push_xinyu still reads true under a default of true.
        assertTrue(SettingsStore.getDefault().getBoolean("push_xinyu", true));
    }
}
