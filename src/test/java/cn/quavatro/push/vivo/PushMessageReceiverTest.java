/*
 * Checks how the pass-through receiver treats the target type of a message: type 3 opens the route
 * the message carries, and type 1 starts nothing. UrlRouter is reset after each test, so a route
 * one test sets up does not carry over.
 */
package cn.quavatro.push.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.router.UrlRouter;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UrlRouter.reset();
    }

    @Test
    public void passThroughMessageOfTypeThreeOpensItsTarget() {
        // As the push service hands a pass-through message to the receiver.
        new PushMessageReceiver().onTransmissionMessage(app, new UnvarnishedMessage(3, "/feed/date?date=20220315"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), next.getComponent().getClassName());
        // The date query parameter arrives as a long extra, 20220315 from "date=20220315".
        assertEquals(20220315L, next.getLongExtra("date", 0L));
    }

    @Test
    public void otherTargetTypesAreDropped() {
        new PushMessageReceiver().onTransmissionMessage(app, new UnvarnishedMessage(1, "/feed/date?date=20220315"));
        // With type 1 the receiver starts no activity, so the shadow has none queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
