/*
 * Tests TaskClearAdDialogFragment's submit and its daily cap. Without an ad available, submit
 * leaves adStepCount at 0, re-enables submitButton with the text 我知道了, and keeps the dialog
 * attached. With today's grant counter already at 5 in SettingsStore, merely showing the dialog
 * ends with it removed. The submitButton and adStepCount fields are read directly from the
 * fragment.
 */
package cn.quavatro.xinyu.ui.dialog.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import app.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class TaskClearAdDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the click guard in ServiceLocator before each test.
        ServiceLocator.clear();
    }

    /**
     * With no ad to be had, asking for one counts no step and gives the button back.
     */
    @Test
    public void noAdCountsNoStep() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskClearAdDialogFragment dialog = new TaskClearAdDialogFragment();
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        assertEquals("免广告任务", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

        dialog.submitButton.performClick();
        idle();
        // No step is counted when the ad request fails.
        assertEquals(0, dialog.adStepCount);
        assertTrue(dialog.submitButton.isEnabled());
        assertEquals("我知道了", dialog.submitButton.getText().toString());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(TaskClearAdDialogFragment.class.getName()));
    }

    /**
     * Five grants a day is the most: the dialog then warns and closes.
     */
    @Test
    public void closesOnceTodaysGrantsAreUsedUp() {
        // Epoch day from wall-clock milliseconds by integer division: 1,700,000,000,000 ms / 1000
        // / 86400 gives 19675. It serves as today's key for the counter below.
        long day = System.currentTimeMillis() / 1000 / 86400;
        // Stores 5 under the counter's name for today's key before the dialog exists, so the
        // dialog sees the cap as soon as it is shown.
        SettingsStore.getInstance().putDailyInt("media_clear_ad_num", String.valueOf(day), 5);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new TaskClearAdDialogFragment().showDialog(host.getSupportFragmentManager());
        idle();
        // The dialog is removed after one idle, without any tap.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(TaskClearAdDialogFragment.class.getName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
