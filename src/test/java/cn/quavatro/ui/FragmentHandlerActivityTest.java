/*
 * Checks the screen that hosts page fragments by key: a known key shows that page with its title,
 * a page opened over it goes back to the first on back, and an unknown key finishes the screen.
 * The launch helper drives the real start path. It makes the static launch call, takes the intent
 * queued on the application, then builds the activity from that intent.
 */
package cn.quavatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.ui.setting.page.AboutPageFragment;
import cn.quavatro.xinyu.ui.setting.page.PushPageFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHandlerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private FragmentHandlerActivity launch(String key) {
        FragmentHandlerActivity.launch(app, FragmentLauncher.class, key, null, null, null, null);
        // launch starts the activity through the application, so the intent is taken from its
        // shadow and checked before the activity is built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentHandlerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentHandlerActivity activity = Robolectric.buildActivity(FragmentHandlerActivity.class, intent).setup().get();
        // Idling the main looper runs pending fragment transactions, so the current fragment is in
        // place when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pageOfTheHandlerIsShownAndPagesOpenedOverItGoBack() {
        FragmentHandlerActivity activity = launch(AboutPageFragment.class.getName());
        assertTrue(activity.getCurrentFragment() instanceof AboutPageFragment);
        assertEquals("关于", activity.getTitle().toString());

        // Opening a page over the first swaps both the current fragment and the title.
        activity.openPage(PushPageFragment.class.getName(), null, null, false);
        assertTrue(activity.getCurrentFragment() instanceof PushPageFragment);
        assertEquals("通知设置", activity.getTitle().toString());

        // Back pops the opened page, restoring the first fragment and its title.
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof AboutPageFragment);
        assertEquals("关于", activity.getTitle().toString());
    }

    @Test
    public void aKeyTheHandlerDoesNotKnowClosesTheScreen() {
        // "unknown" names no page, and the screen is already finishing once setup and the idle
        // complete.
        assertTrue(launch("unknown").isFinishing());
    }
}
