/*
 * Checks that a message arriving through the push message service reaches the app's message
 * handler, which routes its url command to the matching screen. PushManager and UrlRouter keep
 * static state. So the test destroys the manager before configuring it, and tearDown destroys it,
 * clears its configs and resets the router, leaving the next test a fresh setup.
 */
package cn.quavatro.push.huawei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.hms.push.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.push.PushManager;
import app.push.handler.PushMessageHandler;
import app.router.UrlRouter;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;

@RunWith(RobolectricTestRunner.class)
public class PushHmsMessageServiceTest {

    @After
    public void tearDown() {
        PushManager.destroy();
        PushManager.configs.clear();
        UrlRouter.reset();
    }

    @Test
    public void messageDataReachesTheAppHandler() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.destroy();
        PushManager.putConfig(PushManager.XIAOMI_CLASS, "key", "secret", null);
        // init follows putConfig, so the manager starts with the config just added and the app's
        // handler.
        PushManager.getInstance().init(app, new PushMessageHandler());

        Map<String, String> data = new HashMap<>();
        data.put("cmd", "url");
        // The param is a route path, and its query value is carried by the started screen.
        data.put("param", "/feed/date?date=20220315");
        PushHmsMessageService service = Robolectric.buildService(PushHmsMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        // The activity is started through the application, so its intent is read from the
        // application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), next.getComponent().getClassName());
    }
}
