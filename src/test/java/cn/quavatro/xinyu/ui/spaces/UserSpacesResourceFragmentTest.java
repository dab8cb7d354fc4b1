/*
 * Robolectric tests of the my space screen, built by open() as a FragmentContainerActivity hosting
 * UserSpacesResourceFragment and settled by idling the main looper. They check that the tab strip
 * has four tabs, from 贴纸 to 字体, and that the close button finishes the activity. open is static
 * and package-visible, so SpacesResourceDataFragmentTest reuses it.
 */
package cn.quavatro.xinyu.ui.spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.UserDataHelper;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class UserSpacesResourceFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @After
    public void tearDown() {
        // Released so saved data doesn't carry into the next test.
        UserDataHelper.release();
    }

    @Test
    public void mySpaceShowsOneTabPerResourceKind() {
        FragmentContainerActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tab);
        // Only the first and the last of the four titles are checked.
        assertEquals(4, tabs.getTabCount());
        assertEquals("贴纸", tabs.getTabAt(0).getText().toString());
        assertEquals("字体", tabs.getTabAt(3).getText().toString());
    }

    @Test
    public void closeEndsTheScreen() {
        FragmentContainerActivity activity = open();
        activity.findViewById(R.id.close).performClick();
        // isFinishing is already true right after the click, with no idle needed.
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns a set-up activity; callers go straight to its views or fragments.
     */
    static FragmentContainerActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // As the works page's "my_space" entry and the resource picker open it.
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                FragmentContainerActivity.createDefaultFragmentIntent(app, UserSpacesResourceFragment.class, null)).setup().get();
        // Lets posted work run so the tabs and child fragments exist before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
