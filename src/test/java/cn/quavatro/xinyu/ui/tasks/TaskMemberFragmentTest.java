/*
 * Robolectric tests for the membership task page opened from the member dialog's submit click.
 * Every test clears the service locator first. open() fires the click, builds the container
 * activity from the recorded intent and idles the main looper. By the time the checks run, the
 * page has bound its steps or chosen to finish.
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
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class TaskMemberFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void memberDialogOpensTheTaskPageWithItsSteps() {
        FragmentContainerActivity activity = open();
        TaskMemberFragment page = (TaskMemberFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals("领会员任务", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // A fresh page shows the first step at zero of one and the second at zero of five, with no
        // progress.
        assertEquals("(0/1)", page.stepView.stepTexts[0][1]);
        assertEquals("(0/5)", page.stepView.stepTexts[1][1]);
        assertEquals(0f, page.stepView.progress, 0f);
    }

    /**
     * A trial membership still running: the page says so and closes.
     */
    @Test
    public void runningTrialClosesThePage() {
        // The trial's stored time is one hour ahead in epoch seconds, so it counts as still
        // running now.
        SettingsStore.getInstance().putLong("task_experience_member_at", System.currentTimeMillis() / 1000L + 3600);
        assertTrue(open().isFinishing());
    }

    private FragmentContainerActivity open() {
        MainViewActivity.onMemberDialogClick(app, null, R.id.submit);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
