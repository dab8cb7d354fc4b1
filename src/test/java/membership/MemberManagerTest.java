/*
 * Tests the MemberManager singleton for a signed-out user who is not a member. It covers when
 * callers are told the result through the consumer and when the pay screen is opened instead. It
 * also covers a task trial stored as an epoch-seconds expiry and how user detail requests are
 * answered. tearDown destroys the singleton and clears the saved token, so each test gets a fresh
 * manager with no signed-in user.
 */
package membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.account.AccountManager;
import app.settings.SettingsStore;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

@RunWith(RobolectricTestRunner.class)
public class MemberManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this, a manager or token from one test would carry into the next through the
     * singleton and the account store.
     */
    @After
    public void tearDown() {
        MemberManager.destroy();
        AccountManager.getInstance().saveToken(null);
    }

    /**
     * The pay screen is FragmentContainerActivity started with a cls extra naming
     * MemberPayFragment.
     */
    private void assertPayScreenOpened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MemberPayFragment.class, next.getSerializableExtra("cls"));
    }

    @Test
    public void nonMemberWithoutRewardAdIsSentToPayScreen() {
        MemberManager manager = MemberManager.getInstance();
        assertFalse(manager.isMember());
        List<Object> told = new ArrayList<>();
        // With the last flag false and the user not a member, the consumer is not called and the
        // pay screen opens instead.
        manager.showRewardOrPayDialog(told::add, null, "会员", "提示", app, false);
        assertTrue(told.isEmpty());
        assertPayScreenOpened();
    }

    @Test
    public void grantedFeatureTellsConsumerAndOpensNothing() {
        List<Object> told = new ArrayList<>();
        // With the last flag true, the consumer receives true and no activity is started.
        MemberManager.getInstance().showRewardOrPayDialog(told::add, null, "", "", app, true);
        assertEquals(List.of(true), told);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unexpiredTaskTrialCountsAsMember() {
        // The trial expiry is kept in epoch seconds; 60 s ahead counts as a member, and one second
        // in the past does not.
        long now = System.currentTimeMillis() / 1000;
        SettingsStore.getInstance().putLong("task_experience_member_at", now + 60);
        MemberManager manager = MemberManager.getInstance();
        assertTrue(manager.isMember());
        List<Boolean> told = new ArrayList<>();
        // checkMember returns true and also passes true to the consumer.
        assertTrue(manager.checkMember(app, false, told::add));
        assertEquals(List.of(true), told);

        SettingsStore.getInstance().putLong("task_experience_member_at", now - 1);
        assertFalse(manager.isMember());
    }

    @Test
    public void afterSignInNonMemberIsToldOrSentToPayScreen() {
        MemberManager manager = MemberManager.getInstance();
        List<Object> told = new ArrayList<>();
        // With a consumer, a non-member is reported as false and nothing opens; with a null
        // consumer, the pay screen opens.
        manager.onAuthorized(told::add, app, null);
        assertEquals(List.of(false), told);
        assertNull(shadowOf(app).getNextStartedActivity());
        manager.onAuthorized(null, app, null);
        assertPayScreenOpened();
    }

    @Test
    public void detailAskedForWhileOneLoadsIsToldOnTheMainThread() throws Exception {
        UserToken token = new UserToken();
        token.uid = 1;
        token.token = "s";
        AccountManager.getInstance().saveToken(token);
        MemberManager manager = MemberManager.getInstance();
        // The request is made while the loading flag is set, and the flag is then cleared. The
        // test waits until the callback has run and checks that it ran on the main looper's
        // thread.
        manager.setLoading(true);
        List<Thread> told = new CopyOnWriteArrayList<>();
        manager.requestUserDetail(detail -> told.add(Thread.currentThread()));
        manager.setLoading(false);
        UserAuthorizeActivityTest.waitFor(() -> !told.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), told.get(0));
    }

    @Test
    public void signedOutUserHasNoCachedDetail() {
        MemberManager manager = MemberManager.getInstance();
        // With no token, every lookup yields null, and requestUserDetail answers once,
        // synchronously, with null.
        assertNull(manager.getUserDetail());
        assertNull(manager.readCachedUserDetail(0));
        List<Object> told = new ArrayList<>();
        manager.requestUserDetail(told::add);
        assertEquals(1, told.size());
        assertNull(told.get(0));
    }
}
