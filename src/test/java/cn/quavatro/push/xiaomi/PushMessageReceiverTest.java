/*
 * Checks the receiver for pass-through and clicked-notification messages: a url command with its
 * param opens the routed page, while a message without a cmd extra opens nothing. Each test gets a
 * newly built PushManager with the app's handler. tearDown destroys it, clears its static configs
 * and resets UrlRouter, so no state leaks between tests.
 */
package cn.quavatro.push.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.PushManager;
import app.push.handler.PushMessageHandler;
import app.router.UrlRouter;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The push manager with the app's message handler, on the Xiaomi platform.
        PushManager.destroy();
        // The destroy call above makes this config and the init below apply to a new instance,
        // whatever an earlier test left.
        PushManager.putConfig(PushManager.XIAOMI_CLASS, "key", "secret", null);
        PushManager.getInstance().init(app, new PushMessageHandler());
    }

    @After
    public void tearDown() {
        PushManager.destroy();
        PushManager.configs.clear();
        UrlRouter.reset();
    }

    @Test
    public void urlCommandInAPassThroughMessageOpensItsPage() {
        MiPushMessage message = new MiPushMessage();
        // The command and its argument travel in the message's extra map, under the keys cmd and
        // param.
        message.getExtra().put("cmd", "url");
        message.getExtra().put("param", "/feed/date?date=20220315");
        new PushMessageReceiver().onReceivePassThroughMessage(app, message);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), next.getComponent().getClassName());
        // The date query parameter becomes a long extra of the started screen, 20220315.
        assertEquals(20220315L, next.getLongExtra("date", 0L));
    }

    @Test
    public void clickedNotificationWithoutCommandOpensNothing() {
        MiPushMessage message = new MiPushMessage();
        // Only param is set, and without cmd the click leads to no started activity.
        message.getExtra().put("param", "/feed/date?date=20220315");
        new PushMessageReceiver().onNotificationMessageClicked(app, message);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
