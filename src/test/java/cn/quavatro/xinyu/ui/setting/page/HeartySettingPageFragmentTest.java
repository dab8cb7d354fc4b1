/*
 * Robolectric tests of the hearty settings page. open() launches it through FragmentLauncher,
 * builds CommonActivity from the recorded intent and drains the main looper. One test checks the
 * defaults and that a tap on the date switch is stored. The other turns notifications off on the
 * shadowed NotificationManager before opening, then checks the push switch and the hint. Each test
 * starts from a cleared ServiceLocator and no SettingsStore instance, so values stored by one test
 * don't reach the next.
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
import android.view.View;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nav.FragmentLauncher;
import app.settings.SettingsStore;
import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class HeartySettingPageFragmentTest {

    /**
     * The Robolectric application of the running test, shared by open() and the notification test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Must be called after any setup the page reads when it is built, such as the notification
     * state, because the views are filled during setup.
     */
    private CommonActivity open() {
        FragmentLauncher.openHeartySettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void freshStart() {
        ServiceLocator.clear();
        // Each test is a new start of the app: no settings kept from another.
        SettingsStore.instance = null;
    }

    @Test
    public void switchesShowStoredDefaultsAndStoreWhatIsToggled() {
        CommonActivity activity = open();
        assertEquals("心语设置", activity.titleView.getText().toString());
        // Nothing is stored for this key, so checked comes from the page's default.
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_button_auto)).isChecked());
        SwitchButton date = activity.findViewById(R.id.switch_button_date);
        assertFalse(date.isChecked());
        // With notifications on, the hint stays hidden; the second test shows the opposite.
        assertEquals(View.GONE, activity.findViewById(R.id.hint_container_view).getVisibility());

        date.performClick();
        // The default false in the read means only a stored true passes, so one tap must turn the
        // date switch on.
        assertTrue(SettingsStore.getDefault().getBoolean("hearty_hide_date", false));
    }

    @Test
    public void withNotificationsOffThePushSwitchIsOffAndTheHintShows() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set before open(), since the page reads the notification state as it is built.
        shadowOf(manager).setNotificationsEnabled(false);
        CommonActivity activity = open();
        SwitchButton push = activity.findViewById(R.id.switch_button_push);
        assertFalse(push.isChecked());
        // The push switch is both unchecked and disabled, so it can't be turned on while
        // notifications are off.
        assertFalse(push.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_container_view).getVisibility());
    }
}
