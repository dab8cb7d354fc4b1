package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class BackupSettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    @After
    public void signOut() {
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
    public void signedInUserGetsTheErrorPageWhenTheServerDoesNotAnswer() throws InterruptedException {
        UserToken token = new UserToken();
        token.uid = 42;
        token.token = "session";
        AccountManager.getInstance().saveToken(token);
        CommonActivity activity = openSettings();
        activity.findViewById(R.id.id_backup_setting).performClick();
        BackupSettingPageFragment page = (BackupSettingPageFragment) activity.getCurrentFragment();
        assertEquals("备份设置", activity.titleView.getText().toString());

        for (int i = 0; i < 100 && "loading".equals(page.statusLayout.status()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", page.statusLayout.status());
    }

    @Test
    public void signedOutUserIsAskedToSignInFirst() {
        CommonActivity activity = openSettings();
        activity.findViewById(R.id.id_backup_setting).performClick();
        assertTrue(activity.getCurrentFragment() instanceof SettingPageFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }
}
