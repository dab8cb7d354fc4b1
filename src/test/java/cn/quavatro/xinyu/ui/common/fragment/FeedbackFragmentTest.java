/*
 * Robolectric tests of FeedbackFragment, which the open helper reaches through
 * CommonSettingActivity's "feedback" action. They check the title and the submit button, and that
 * a one-character text is refused with a toast. An unreachable server gives the failure toast
 * while the screen stays open. With the local Server started, the text and a device line are
 * written to feedback.jsonl under Data.store(). Toasts are read through ShadowToast, and waitFor
 * keeps checking until the expected one appears.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import cn.quavatro.base.core.net.NetWork;
import server.Data;
import server.Server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Emptied before every test so nothing registered by an earlier test carries over.
        ServiceLocator.clear();
    }

    @Test
    public void feedbackPageShowsItsFormUnderItsTitle() {
        CommonSettingActivity activity = open();
        assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FeedbackFragment);
        assertEquals("提交", ((TextView) activity.findViewById(R.id.btn)).getText().toString());
    }

    /**
     * Less than two characters are not sent.
     */
    @Test
    public void aOneCharacterTextIsRefused() {
        CommonSettingActivity activity = open();
        ((TextView) activity.findViewById(R.id.text)).setText("好");
        // The refusal is checked right after the click, with no idling or waiting.
        activity.findViewById(R.id.btn).performClick();
        // The refusal uses the message for empty content.
        assertEquals("反馈的内容不能为空哦！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server is not reached: the page says how else to get in touch and stays open.
     */
    @Test
    public void anUnreachableServerShowsTheFailureToast() throws InterruptedException {
        // No replacement of the servers is reached in this test, whether another started it or not.
        String proxy = System.getProperty("https.proxyHost");
        // Names under the reserved .invalid domain never resolve, so HTTPS traffic that goes
        // through this proxy setting cannot connect.
        System.setProperty("https.proxyHost", "unreachable.invalid");
        // and no connection to it is kept open.
        NetWork.destory();
        // The property is restored in finally even if an assertion fails, so later tests in the
        // same JVM are not sent to the unreachable proxy.
        try {
            CommonSettingActivity activity = open();
            ((TextView) activity.findViewById(R.id.text)).setText("模板太少");
            activity.findViewById(R.id.btn).performClick();
            String failed = "反馈失败，请通过QQ，微信公众号等方式联系我们！";
            UserAuthorizeActivityTest.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // The screen is still open after the failure.
            assertTrue(!activity.isFinishing());
        } finally {
            // Cleared rather than set back, because System.setProperty rejects a null value.
            if (proxy == null) {
                System.clearProperty("https.proxyHost");
            } else {
                System.setProperty("https.proxyHost", proxy);
            }
        }
    }

    /**
     * The server takes the text, the email and the device line; the page closes with its thanks.
     */
    @Test
    public void feedbackIsSent() throws Exception {
        // Starts the local server; it stores what it receives in the feedback.jsonl file read
        // below.
        Server.start();
        CommonSettingActivity activity = open();
        ((TextView) activity.findViewById(R.id.text)).setText("希望多一些节日模板");
        activity.findViewById(R.id.btn).performClick();
        UserAuthorizeActivityTest.waitFor(() -> "反馈我们已收到，感谢您的支持!".equals(ShadowToast.getTextOfLatestToast()));
        // The file is read whole as UTF-8 so the Chinese text can be matched.
        String kept = new String(Files.readAllBytes(Data.store().resolve("feedback.jsonl")), StandardCharsets.UTF_8);
        // The file content is the assertion message, so a failure shows what was stored; the
        // device line is recognised by its label prefix.
        assertTrue(kept, kept.contains("希望多一些节日模板") && kept.contains("手机品牌:"));
    }

    private CommonSettingActivity open() {
        // The feedback action is started with neither data nor title.
        CommonSettingActivity.start(app, "feedback");
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Lets the fragment commit before callers look up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
