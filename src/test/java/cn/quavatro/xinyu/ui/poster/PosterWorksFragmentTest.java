package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.config2.UserDataHelper;
import app.drawing.design.Design;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PosterWorksFragmentTest {

    @After
    public void tearDown() {
        UserDataHelper.release();
    }

    @Test
    public void worksTabWithoutWorksShowsTheEmptyPage() throws Exception {
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");

        assertEquals("empty", status.status());
        assertEquals("暂无作品", ((TextView) status.findViewById(R.id.title)).getText().toString());
        assertEquals("开始设计", ((TextView) status.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void aSavedWorkIsListed() throws Exception {
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "");

        assertEquals("", status.status());
        assertEquals(id, ((PosterWorksBean) works.getDataView().getCellAdapter().getGroup("data").get(0)).getWorks_id());
    }

    @Test
    public void aSignOutAfterAPluginPageResetTheCoreReloadsTheWorks() throws Exception {
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");
        // The puzzle page resets core state as it opens, while this tab stays open below it.
        App.getInstance().init();
        UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);

        AccountManager.getInstance().logout();
        waitFor(status, "");

        assertEquals("", status.status());
    }

    private static PosterWorksFragment openWorksTab() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "works", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return (PosterWorksFragment) activity.getSupportFragmentManager().findFragmentByTag("works");
    }

    private static void waitFor(StatusRefreshLayout status, String state) throws InterruptedException {
        for (int i = 0; i < 200 && !state.equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
