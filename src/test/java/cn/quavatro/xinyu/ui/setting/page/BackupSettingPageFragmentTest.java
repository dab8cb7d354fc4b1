package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.signInWithWeChat;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.tap;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.account.AccountManager;
import app.api.ApiClient;
import app.backup.SyncQueueManager;
import app.config2.UserDataHelper;
import app.drawing.design.Design;
import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.common.CommonWebActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import okhttp3.Request;
import server.Data;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BackupSettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
        Server.start();
    }

    @After
    public void signOut() {
        AccountManager.getInstance().saveToken(null);
        UserDataHelper.release();
    }

    private static CommonActivity openSettings(Application app) {
        FragmentLauncher.openSettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The backup page, opened from the settings by a signed-in user, once it has loaded. */
    private static BackupSettingPageFragment openBackupPage(CommonActivity settings) throws InterruptedException {
        tap(settings.findViewById(R.id.id_backup_setting));
        BackupSettingPageFragment page = (BackupSettingPageFragment) settings.getCurrentFragment();
        waitFor(() -> !"loading".equals(page.statusLayout.status()));
        return page;
    }

    /** A new user opens the backup settings and is signed in first (with WeChat); the settings stay open. */
    public static CommonActivity signInFromTheSettings(Application app) throws Exception {
        CommonActivity settings = openSettings(app);
        tap(settings.findViewById(R.id.id_backup_setting));
        signInWithWeChat(app);
        return settings;
    }

    /**
     * The signed-in user's way to backups: opens the backup page, binds the net disk on the
     * authorisation web page, turns backup on and leaves the page, which syncs the works; returns
     * once the sync is over. Other jobs' tests start with this (once in a test class).
     */
    public static void turnBackupOn(CommonActivity settings) throws Exception {
        BackupSettingPageFragment page = openBackupPage(settings);
        assertEquals("authorize", page.statusLayout.status());

        tap(withText(page.getView(), "重新授权"));
        Intent web = shadowOf(settings).getNextStartedActivity();
        CommonWebActivity webScreen = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
        // The web view's part: it loads the page, whose script goes on to the address it links.
        String html = ApiClient.getInstance().getClient().newCall(new Request.Builder().url(web.getDataString()).build()).execute().body().string();
        Matcher done = Pattern.compile("href=\"(webdata:[^\"]+)\"").matcher(html);
        assertTrue(html, done.find());
        assertTrue(webScreen.shouldOverrideUrl(webScreen.webHelper.getWebView(), done.group(1)));
        shadowOf(settings).receiveResult(web, shadowOf(webScreen).getResultCode(), shadowOf(webScreen).getResultIntent());
        waitFor(() -> "".equals(page.statusLayout.status()));
        assertFalse(page.autoBackupSwitch.isChecked());

        tap(page.autoBackupSwitch);
        waitFor(() -> page.toggleObserver.isDisposed());
        assertTrue(page.autoBackupSwitch.isChecked());
        settings.onBackPressed();
        waitFor(() -> SyncQueueManager.instance == null);
    }

    private static TextView withText(android.view.View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The files that the net disk replacement keeps for the run. */
    public static List<Path> storedFiles() throws Exception {
        Files.createDirectories(Data.store().resolve("netdisk"));
        try (Stream<Path> files = Files.walk(Data.store().resolve("netdisk"))) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    public void turningBackupOnStoresTheWorksAndThePageShowsTheSpaceUsed() throws Exception {
        CommonActivity settings = signInFromTheSettings(app);
        // Works saved before backup is on stay on the phone until it is turned on.
        saveWork("m1");
        saveWork("m2");
        assertEquals(0, storedFiles().size());
        turnBackupOn(settings);

        List<Path> stored = storedFiles();
        assertEquals(2, stored.size());
        long used = Files.size(stored.get(0)) + Files.size(stored.get(1));
        BackupSettingPageFragment page = openBackupPage(settings);
        assertEquals("", page.statusLayout.status());
        assertEquals(page.formatSize(used) + "/4M", page.quotaView.getText().toString());
        assertEquals("已使用0%", page.quotaUsedView.getText().toString());
        assertEquals(AccountManager.getInstance().getUserToken().getName(), page.nameView.getText().toString());
    }

    /** A work saved from the editor (each save asks for a backup of it). */
    public static long saveWork(String md5) throws InterruptedException {
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", md5, new Design(md5, 1080, 1920), false, false, 8);
        waitFor(() -> SyncQueueManager.instance == null);
        return id;
    }

    @Test
    public void aSessionTheServerEndedShowsTheLoginPage() throws Exception {
        CommonActivity settings = signInFromTheSettings(app);
        // The phone still holds the account, but the server no longer knows its session.
        UserToken token = AccountManager.getInstance().getUserToken();
        token.token = "ended";
        AccountManager.getInstance().saveToken(token);
        assertEquals("login", openBackupPage(settings).statusLayout.status());
    }

    @Test
    public void signedOutUserIsAskedToSignInFirst() {
        CommonActivity activity = openSettings(app);
        activity.findViewById(R.id.id_backup_setting).performClick();
        assertTrue(activity.getCurrentFragment() instanceof SettingPageFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }
}
