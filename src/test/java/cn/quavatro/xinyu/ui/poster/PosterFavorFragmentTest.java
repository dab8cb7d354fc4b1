package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.UserDataHelper;
import app.manager.ServiceLocator;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;

@RunWith(RobolectricTestRunner.class)
public class PosterFavorFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @After
    public void tearDown() {
        UserDataHelper.release();
    }

    @Test
    public void withoutFavouritesTheEmptyPageShowsUnderTheAllTitle() throws Exception {
        PosterFavorFragment favor = open();
        StatusRefreshLayout status = favor.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");
        assertEquals("empty", status.status());
        assertEquals("暂无收藏", ((TextView) status.findViewById(R.id.title)).getText().toString());
        assertEquals("全部收藏 " + favor.getString(R.string.icon_common_more_down), favor.presenter.getTitleView().getText().toString());
    }

    @Test
    public void aSavedFavouriteIsListed() throws Exception {
        PosterBean poster = new PosterBean();
        poster.setId(42);
        poster.setCover("file:///c.png");
        poster.setRatio(100);
        UserDataHelper.getInstance().saveTemplateFavorite(0, poster);
        PosterFavorFragment favor = open();
        StatusRefreshLayout status = favor.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "");
        assertEquals("", status.status());
        assertEquals(42, ((PosterBean) favor.getDataView().getCellAdapter().getGroup("data").get(0)).getId());
    }

    private static PosterFavorFragment open() {
        Application app = RuntimeEnvironment.getApplication();
        UserFragment.openFavorPage(app, null, new UserToken());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PosterFavorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void waitFor(StatusRefreshLayout status, String state) throws InterruptedException {
        for (int i = 0; i < 200 && !state.equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
