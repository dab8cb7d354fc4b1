/*
 * Robolectric test of the settings screen: FragmentLauncher.openSettingPage starts CommonActivity,
 * whose title follows the fragment on top. Tapping the about entry pushes the about page and
 * retitles the bar, and back pops it and restores the settings title.
 */
package cn.quavatro.xinyu.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import cn.quavatro.xinyu.ui.setting.page.AboutPageFragment;
import cn.quavatro.xinyu.ui.setting.page.SettingPageFragment;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // This test empties ServiceLocator.instances directly before each run.
        ServiceLocator.instances.clear();
    }

    @Test
    public void settingsPageShowsItsTitleAndAPushedPageGoesBackToIt() {
        FragmentLauncher.openSettingPage(app, null);
        // The launch goes through the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Lets the fragment transaction posted during setup commit before the title and the top
        // fragment are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("系统设置", activity.titleView.getText().toString());
        assertTrue(activity.getCurrentFragment() instanceof SettingPageFragment);

        // No idle follows the click, so the pushed page and its title are expected to be in place
        // as soon as performClick returns.
        activity.findViewById(R.id.id_about).performClick();
        assertTrue(activity.getCurrentFragment() instanceof AboutPageFragment);
        assertEquals("关于", activity.titleView.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof SettingPageFragment);
        assertEquals("系统设置", activity.titleView.getText().toString());
    }
}
