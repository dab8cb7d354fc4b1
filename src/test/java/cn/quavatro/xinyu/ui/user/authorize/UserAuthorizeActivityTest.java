package cn.quavatro.xinyu.ui.user.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.account.AccountManager;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;
import cn.quavatro.xinyu.wxapi.WXEntryActivity;
import resource.ClickGuard;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorizeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
        Server.start();
    }

    private UserAuthorizeActivity start(UserAuthorizeActivity.LoginCallback callback) {
        assertFalse(UserAuthorizeActivity.checkLogin(app, callback));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("load_info", false));
        UserAuthorizeActivity activity = Robolectric.buildActivity(UserAuthorizeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A user's tap: well after the one before, so the tap guard lets it through. */
    public static void tap(View view) {
        ServiceLocator.get(ClickGuard.class).release(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the server's answers have been handled. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether a view under root shows the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The sign-in screen that the app has just asked for, through to its close: the user ticks the
     * agreement and taps WeChat, whose client approves and answers through the app's entry
     * activity; the app signs in with the server on its own. The platforms are set up once the
     * user has agreed to the privacy terms. Other jobs' tests sign in with this.
     */
    public static void signInWithWeChat(Application app) throws InterruptedException {
        App.getInstance2().getLauncher().acceptPrivacy(app);
        ActivityController<UserAuthorizeActivity> screen = Robolectric.buildActivity(UserAuthorizeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        UserAuthorizeActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.copyright));
        tap(activity.findViewById(R.id.wx_login));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(activity::isFinishing);
        // The system then destroys the closed screen.
        screen.pause().stop().destroy();
    }

    /** Signs in with WeChat from wherever the app is, as a user does from the user tab. */
    public static void signIn(Application app) throws InterruptedException {
        UserAuthorizeActivity.startLogin(app, null);
        signInWithWeChat(app);
    }

    @Test
    public void signingInWithWeChatLandsOnTheUserTabShowingTheName() throws Exception {
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment user = (UserFragment) main.getSupportFragmentManager().findFragmentByTag("user");
        tap(main.findViewById(R.id.id_user_header));

        signInWithWeChat(app);
        String name = AccountManager.getInstance().getUserToken().getName();
        assertTrue(name, name.startsWith("微信用户"));
        waitFor(() -> name.equals(user.header.nameText.getText().toString()));
        assertTrue(user.header.descText.getText().toString().startsWith("ID: "));
        // Signing in again on this phone is the same user.
        long uid = AccountManager.getInstance().getUid();
        AccountManager.getInstance().logout();
        signIn(app);
        assertEquals(uid, AccountManager.getInstance().getUid());
    }

    @Test
    public void signedOutUserGetsTheLoginScreenAndTheAgreementTicksOnTap() {
        UserAuthorizeActivity activity = start(token -> { });
        assertTrue(((TextView) activity.findViewById(R.id.wx_login)).getText().toString().contains("微信一键登陆"));
        assertTrue(((TextView) activity.findViewById(R.id.qq_login)).getText().toString().contains("QQ一键登陆"));
        assertFalse(activity.agreed);

        activity.findViewById(R.id.copyright).performClick();
        assertTrue(activity.agreed);
    }

    @Test
    public void closingDropsTheWaitingCallback() {
        UserAuthorizeActivity activity = start(token -> { });
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        assertNull(UserAuthorizeActivity.getLoginCallback());
    }

    /** A code that no WeChat client made: the server refuses it, the screen stays open with its message. */
    @Test
    public void aRefusedSignInLeavesTheScreenOpen() throws Exception {
        UserAuthorizeActivity activity = start(null);
        Map<String, String> forged = new HashMap<>();
        forged.put("type", "weixin");
        forged.put("code", "forged");
        activity.onResult(2, "", forged);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "登陆失败:授权信息无效"));
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals("", activity.statusLayout.status());
    }
}
