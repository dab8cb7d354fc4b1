/*
 * A Robolectric test that opens the element-manage page as a tab of MainViewActivity, the way the
 * user page does. With no server to load from, the page must end on the "error" status.
 */
package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class ElementManageFragmentTest {

    @Before
    public void freshClickGuard() {
        // Resets ServiceLocator before each test so that nothing an earlier test registered
        // carries over.
        ServiceLocator.clear();
    }

    @Test
    public void pendingElementsTabEndsInTheErrorPageWithoutServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "test");
        // startWithTag only starts an activity on the application, so the intent it started is
        // captured and built here.
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // As the user page's "manage_edit_element" entry opens it.
        activity.showTab("manage_edit_element", ElementManageFragment.class, SelectViewFragment.createArguments("element_storage_10", true));
        // Idling runs the pending fragment transaction, so the tag lookup below finds the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ElementManageFragment page = (ElementManageFragment) activity.getSupportFragmentManager().findFragmentByTag("manage_edit_element");

        assertEquals("待审核素材", page.presenter.getTitleView().getText().toString());
        StatusRefreshLayout status = page.getView().findViewById(R.id.refreshLayout);
        // Polls at most 500 times 20 ms, about 10 s, idling the main looper so results posted by
        // the load can run, and stops early once the status is "error".
        for (int i = 0; i < 500 && !"error".equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked after the loop, so a load that never fails makes the test fail here instead of
        // hanging.
        assertEquals("error", status.status());
    }
}
