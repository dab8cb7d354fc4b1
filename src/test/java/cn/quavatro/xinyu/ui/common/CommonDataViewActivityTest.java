/*
 * Robolectric tests of CommonDataViewActivity, started through its static start with a
 * DataViewBean that describes a favourites list. The first test runs with no server and polls the
 * ViewSwitcher until its status is "error", expecting the screen to stay open with its title. The
 * second starts the local Server, signs in and marks item 302 a favourite through ElementApi. It
 * then waits until the list shows that item's text. The @After method clears the saved token so a
 * sign-in does not carry into later tests.
 */
package cn.quavatro.xinyu.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.api.ApiClient;
import app.api.ElementApi;
import app.menu.ViewSwitcher;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class CommonDataViewActivityTest {

    @Test
    public void showsTheTitleAndTheErrorPageWithoutServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // As the copy-writing page opens its favourites.
        CommonDataViewActivity.start(host, "文案收藏", new DataViewBean("app/wenan/favorite", "文案收藏", "app/wenan/favorite", new int[]{51}, false, true, true, 1, false, "当前未发现收藏的文案", "暂无更多收藏", 1));
        Intent started = shadowOf(host).getNextStartedActivity();
        // start hands the bean to a CommonDataViewActivity intent, which is then built like a real
        // launch.
        assertEquals(CommonDataViewActivity.class.getName(), started.getComponent().getClassName());

        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文案收藏", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        ViewSwitcher status = activity.findViewById(R.id.refreshLayout);
        // Polls for up to ten seconds, 20 ms apart, idling the main looper each round so the
        // failed request's result is delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!"error".equals(status.status()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the deadline passed before the status turned to "error".
        assertEquals("error", status.status());
        // A failed load leaves the screen open on its error page.
        assertFalse(activity.isFinishing());
    }

    @After
    public void signOut() {
        // Runs after every test, including the one that never signs in; saving a null token is the
        // sign-out.
        AccountManager.getInstance().saveToken(null);
    }

    /** 文案收藏 lists the texts that the signed-in user marked a favourite on the server. */
    @Test
    public void favouritesListTheTextsTheUserMarked() throws Exception {
        Server.start();
        UserAuthorizeActivityTest.signIn(RuntimeEnvironment.getApplication());
        // blockingFirst waits for the server's answer, so the favourite exists before the screen
        // asks for the list.
        ApiClient.create(ElementApi.class).favorWenan(302, 1).blockingFirst();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDataViewActivity.start(host, "文案收藏", new DataViewBean("app/wenan/favorite", "文案收藏", "app/wenan/favorite", new int[]{51}, false, true, true, 1, false, "当前未发现收藏的文案", "暂无更多收藏", 1));
        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // waitFor keeps checking the decor view's tree until this sentence appears in it.
        UserAuthorizeActivityTest.waitFor(() -> UserAuthorizeActivityTest.shows(activity.getWindow().getDecorView(), "清晨的阳光正好，愿你一切顺利。"));
    }
}
