/*
 * Robolectric tests for the account and security page. open() starts the page through the fragment
 * launcher with its title, builds the container activity from the recorded intent and idles the
 * main looper. Each test then checks the rows, either with a saved fake session or after a real
 * WeChat sign-in against the local server. The sign-out after each test keeps tests apart, and
 * without a session the page finishes itself.
 */
package cn.quavatro.xinyu.ui.user.common.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.nav.FragmentLauncher;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import membership.MemberManager;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorizePageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountManager.getInstance().saveToken(null);
        MemberManager.destroy();
    }

    /** Opens 账号与安全 as the settings do. */
    static CommonActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The fragment is named by its class and given the title that the settings use.
        FragmentLauncher.startContainer(app, UserAuthorizePageFragment.class.getName(), null, "账号与安全", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Idling runs the fragment's queued work before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedInUserSeesTheBindingRowsAndAccountCancel() {
        UserToken token = new UserToken();
        token.uid = 42;
        token.token = "session";
        AccountManager.getInstance().saveToken(token);
        UserDetailBean detail = new UserDetailBean();
        detail.setId(42);
        MemberManager.getInstance().updateUserDetail(detail);
        CommonActivity activity = open();
        assertEquals("账号与安全", activity.titleView.getText().toString());
        ListView list = activity.findViewById(R.id.listView);
        // There are three rows: WeChat, QQ and account cancel, by the positions checked here and
        // in the binding test.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("微信", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("注销账号", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    /** Signed in with WeChat, the user binds QQ: the QQ client approves, the server keeps the binding. */
    @Test
    public void bindingQqMarksItBound() throws Exception {
        Server.start();
        UserAuthorizeActivityTest.signIn(app);
        CommonActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);
        // Signed in with WeChat, row 0 reads bound and the QQ row offers binding.
        assertEquals("已绑定", ((TextView) list.getChildAt(0).findViewById(R.id.tip)).getText().toString());
        assertEquals("去绑定", ((TextView) list.getChildAt(1).findViewById(R.id.tip)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Binding completes asynchronously, so this polls until the QQ row's tip turns to bound.
        UserAuthorizeActivityTest.waitFor(() -> "已绑定".equals(((TextView) list.getChildAt(1).findViewById(R.id.tip)).getText().toString()));
        // Kept by the server: the user's detail as it now comes from there.
        UserDetailBean before = MemberManager.getInstance().getUserDetail();
        MemberManager.getInstance().refreshUserDetail();
        // Refresh replaces the detail object, so a new reference means the server's answer has
        // arrived.
        UserAuthorizeActivityTest.waitFor(() -> MemberManager.getInstance().getUserDetail() != before);
        assertTrue(MemberManager.getInstance().getUserDetail().isAuthorization(15));
    }

    @Test
    public void signedOutUserLeavesThePage() {
        // The sign-out after each test leaves no session here, so the page closes at once.
        assertTrue(open().isFinishing());
    }
}
