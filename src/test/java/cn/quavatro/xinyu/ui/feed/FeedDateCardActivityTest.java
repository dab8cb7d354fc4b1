package cn.quavatro.xinyu.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.menu.ViewSwitcher;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class FeedDateCardActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void opensOnThePassedDateAndShowsTheErrorPageWithoutServer() throws Exception {
        FeedDateCardActivity activity = open(20220315L);
        assertEquals("20220315", activity.dateParam);
        TextView mode = activity.findViewById(R.id.id_btn_browse_mode);
        assertEquals(activity.getString(R.string.icon_common_random), mode.getText().toString());

        ViewSwitcher status = activity.findViewById(R.id.statusLayout);
        waitFor(() -> "error".equals(status.status()));
        assertEquals("error", status.status());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void browseModeButtonTogglesRandomAndBack() throws Exception {
        FeedDateCardActivity activity = open(20220315L);
        TextView mode = activity.findViewById(R.id.id_btn_browse_mode);

        mode.performClick();
        assertEquals("random", activity.dateParam);
        assertEquals(activity.getString(R.string.icon_common_circulation), mode.getText().toString());

        // The click guard counts real time.
        Thread.sleep(600);
        mode.performClick();
        // Leaving random mode goes to the default list, not back to the passed date.
        assertEquals("", activity.dateParam);
    }

    private static FeedDateCardActivity open(long date) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateCardActivity.launch(host, date, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), started.getComponent().getClassName());
        FeedDateCardActivity activity = Robolectric.buildActivity(FeedDateCardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
