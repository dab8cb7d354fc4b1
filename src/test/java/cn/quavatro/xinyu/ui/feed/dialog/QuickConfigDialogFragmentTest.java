package cn.quavatro.xinyu.ui.feed.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import app.manager.ServiceLocator;
import app.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;

@RunWith(RobolectricTestRunner.class)
public class QuickConfigDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        // The settings store is a process-wide singleton; each test starts from fresh settings.
        SettingsStore.instance = null;
    }

    /**
     * Leaving the daily card page the first time asks for the quick settings instead; a switch writes
     * its setting at once, and confirm closes the dialog and then the page.
     */
    @Test
    public void firstLeaveShowsQuickSettingsThenCloses() {
        FeedDateCardActivity activity = open();
        activity.finish();
        idle();
        assertFalse(activity.isFinishing());
        QuickConfigDialogFragment dialog = find(activity);
        TextView submit = dialog.getView().findViewById(R.id.submit);
        assertEquals(activity.getString(R.string.string_confirm), submit.getText().toString());
        SwitchButton auto = dialog.getView().findViewById(R.id.switch_button_auto);
        assertTrue(auto.isChecked());

        auto.setChecked(false);
        assertFalse(SettingsStore.getInstance().getBoolean("hearty_auto_start", true));
        submit.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** With notifications off the push switch is off and locked, and its row asks to turn them on. */
    @Test
    public void pushRowAsksForNotificationsWhenTheyAreOff() {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        FeedDateCardActivity activity = open();
        activity.finish();
        idle();
        QuickConfigDialogFragment dialog = find(activity);
        assertFalse(dialog.pushSwitch.isEnabled());
        assertFalse(dialog.pushSwitch.isChecked());

        dialog.getView().findViewById(R.id.id_switch_push_view).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName()));
    }

    /** Notifications turned off while away lock the push switch off, and the stored choice stays on. */
    @Test
    public void notificationsTurnedOffWhileAwayKeepTheStoredPushChoice() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateCardActivity.launch(host, 20220315L, null);
        ActivityController<FeedDateCardActivity> controller = Robolectric.buildActivity(FeedDateCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        idle();
        controller.get().finish();
        idle();
        QuickConfigDialogFragment dialog = find(controller.get());
        assertTrue(dialog.pushSwitch.isChecked());

        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        controller.pause().resume();
        idle();
        assertFalse(dialog.pushSwitch.isChecked());
        assertTrue(SettingsStore.getInstance().getBoolean("push_xinyu", false));
    }

    private static FeedDateCardActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateCardActivity.launch(host, 20220315L, null);
        FeedDateCardActivity activity = Robolectric.buildActivity(FeedDateCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static QuickConfigDialogFragment find(FeedDateCardActivity activity) {
        return (QuickConfigDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QuickConfigDialogFragment.class.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
