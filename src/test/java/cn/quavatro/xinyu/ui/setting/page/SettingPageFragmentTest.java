/*
 * Robolectric tests of the main settings page, opened through FragmentLauncher and built as
 * CommonActivity from the recorded intent. They check what a signed-out user sees and where the
 * account row leads. They also check that logout hides its button and signs out, and that clearing
 * the cache removes files and updates the shown size. ServiceLocator.instances is cleared before
 * each test and the token is set to null after it, so a sign-in made by one test doesn't reach the
 * next.
 */
package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Clearing the map means no instance held by ServiceLocator carries over from an earlier
        // test.
        ServiceLocator.instances.clear();
    }

    @After
    public void signOut() {
        // Runs after every test, including failed ones, so a saved token never leaks into the next
        // test.
        AccountManager.getInstance().saveToken(null);
    }

    private CommonActivity openSettings() {
        FragmentLauncher.openSettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedOutUserSeesNoLogoutAndTheAccountRowAsksToSignIn() {
        CommonActivity activity = openSettings();
        assertEquals(View.GONE, activity.findViewById(R.id.id_btn_logout).getVisibility());
        // Only the V prefix is checked, so any version number passes.
        assertTrue(((TextView) activity.findViewById(R.id.id_clear_ver)).getText().toString().startsWith("V "));

        activity.findViewById(R.id.id_account).performClick();
        // Started from the activity rather than the application, so it is read from the activity's
        // shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutSignsTheUserOutAndHidesTheButton() {
        UserToken token = new UserToken();
        token.uid = 42;
        token.token = "session";
        // A saved token before opening is what makes the page show logout.
        AccountManager.getInstance().saveToken(token);
        CommonActivity activity = openSettings();
        View logout = activity.findViewById(R.id.id_btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Checked straight after the click with no idle, so the button must be hidden within the
        // click itself.
        assertEquals(View.GONE, logout.getVisibility());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    /** 清除缓存 empties the app's cache folder and says so once done; the size shown is then nothing. */
    @Test
    public void clearCacheEmptiesTheCacheAndSaysSo() throws Exception {
        File cached = new File(app.getCacheDir(), "cached.bin");
        // 4096 zero bytes, so the cache isn't empty when the page opens.
        Files.write(cached.toPath(), new byte[4096]);
        CommonActivity activity = openSettings();

        activity.findViewById(R.id.id_clear_cache).performClick();
        // The result isn't there right after the click; waitFor polls until 缓存清理完成 is on screen.
        UserAuthorizeActivityTest.waitFor(() -> UserAuthorizeActivityTest.shows(activity.getWindow().getDecorView(), "缓存清理完成"));
        assertFalse(cached.exists());
        // The size label must then read 0.00B, polled as well since it may update after the
        // message.
        UserAuthorizeActivityTest.waitFor(() -> "0.00B".equals(((TextView) activity.findViewById(R.id.id_clear_size)).getText().toString()));
    }
}
