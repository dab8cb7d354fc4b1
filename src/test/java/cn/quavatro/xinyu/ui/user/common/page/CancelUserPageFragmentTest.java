/*
 * Robolectric tests for the account-cancel page, reached from the third row of the account and
 * security list. A fake session and user detail for uid 42 are saved before each test and cleared
 * after it, so the page opens as it would for a signed-in user. The second test replaces that by
 * signing in against the local server. It then checks the whole cancel round trip, including that
 * a later sign-in yields a different uid.
 */
package cn.quavatro.xinyu.ui.user.common.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.AccountManager;
import app.manager.ServiceLocator;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import membership.MemberManager;
import server.Server;
import resource.ClickGuard;

@RunWith(RobolectricTestRunner.class)
public class CancelUserPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Both locator resets run, so services fetched through it, such as the click guard, start
        // fresh for this test.
        ServiceLocator.clear();
        ServiceLocator.instances.clear();
        UserToken token = new UserToken();
        token.uid = 42;
        token.token = "session";
        AccountManager.getInstance().saveToken(token);
        UserDetailBean detail = new UserDetailBean();
        detail.setId(42);
        MemberManager.getInstance().updateUserDetail(detail);
    }

    @After
    public void signOut() {
        // Clearing the token and the member state leaves the next test signed out.
        AccountManager.getInstance().saveToken(null);
        MemberManager.destroy();
    }

    @Test
    public void cancelRowOpensThePageWhoseButtonWaitsForTheAgreement() {
        CommonActivity activity = UserAuthorizePageFragmentTest.open();
        ListView list = activity.findViewById(R.id.listView);
        // Row position 2 is the cancel row.
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertTrue(activity.getCurrentFragment() instanceof CancelUserPageFragment);
        assertEquals("注销账号", activity.titleView.getText().toString());
        // The confirm button stays disabled until the agreement is ticked.
        assertFalse(activity.findViewById(R.id.id_step_view_btn).isEnabled());

        // Past the guard's window for quick repeated taps.
        ServiceLocator.get(ClickGuard.class).clickTimes.clear();
        activity.findViewById(R.id.id_agreement).performClick();
        assertTrue(activity.findViewById(R.id.id_agreement).isSelected());
        assertTrue(activity.findViewById(R.id.id_step_view_btn).isEnabled());
    }

    /** The account is cancelled on the server: the app signs out, and signing in again makes a new user. */
    @Test
    public void cancellingTheAccountSignsOut() throws Exception {
        Server.start();
        UserAuthorizeActivityTest.signIn(app);
        long uid = AccountManager.getInstance().getUid();
        CommonActivity activity = UserAuthorizePageFragmentTest.open();
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(2), 2, 2);
        UserAuthorizeActivityTest.tap(activity.findViewById(R.id.id_agreement));
        // The confirm dialog's negative button is the one that goes on with the cancel, as the
        // sign-out that follows shows.
        UserAuthorizeActivityTest.tap(activity.findViewById(R.id.id_step_view_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        UserAuthorizeActivityTest.waitFor(() -> !AccountManager.getInstance().isLogin());
        // After the sign-out, this waits for the server's success notice to be showing.
        UserAuthorizeActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("注销申请已提交成功，当前用户账号已注销！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's dismissal run, so the page finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        UserAuthorizeActivityTest.signIn(app);
        // After a plain logout, signing in again keeps the uid; a cancelled account instead comes
        // back as a new user.
        assertNotEquals(uid, AccountManager.getInstance().getUid());
    }
}
