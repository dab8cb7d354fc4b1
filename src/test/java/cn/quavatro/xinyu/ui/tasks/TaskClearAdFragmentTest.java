/*
 * Robolectric tests for the ad-free task page reached from the ad-free dialog's submit click. Each
 * test first clears the service locator. open() fires the click and builds the container activity
 * from the intent the shadow application recorded. It then drains the main looper, so the page's
 * queued work has run before the assertions, including any decision to close.
 */
package cn.quavatro.xinyu.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.settings.SettingsStore;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import membership.MemberManager;

@RunWith(RobolectricTestRunner.class)
public class TaskClearAdFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void clearAdDialogOpensTheTaskPage() {
        FragmentContainerActivity activity = open();
        TaskClearAdFragment page = (TaskClearAdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals("免广告任务", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The second step's counter starts at zero of two.
        assertEquals("(0/2)", page.stepView.stepTexts[1][1]);
    }

    /**
     * Five ad-free rewards today are the most: the page says so and closes.
     */
    @Test
    public void fiveRewardsTodayCloseThePage() {
        // The count is scoped by days since the epoch in UTC: 1,700,000,000 seconds divided by
        // 86400 gives day 19675, so the five is stored for today.
        SettingsStore.getInstance().putScopedInt("media_clear_ad_num", String.valueOf(System.currentTimeMillis() / 1000L / 86400L), 5);
        assertTrue(open().isFinishing());
    }

    private FragmentContainerActivity open() {
        MemberManager.onClearAdDialogClick(app, null, R.id.submit);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
