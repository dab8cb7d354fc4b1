package cn.quavatro.xinyu.ui.user.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorizeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    private UserAuthorizeActivity start(UserAuthorizeActivity.LoginCallback callback) {
        assertFalse(UserAuthorizeActivity.checkLogin(app, callback));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("load_info", false));
        UserAuthorizeActivity activity = Robolectric.buildActivity(UserAuthorizeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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

    @Test
    public void failedSignInLeavesTheScreenOpen() {
        UserAuthorizeActivity activity = start(null);
        activity.onLoginResult(false, "登录服务暂不可用", null);
        assertFalse(activity.isFinishing());
        assertEquals("", activity.statusLayout.status());
    }
}
