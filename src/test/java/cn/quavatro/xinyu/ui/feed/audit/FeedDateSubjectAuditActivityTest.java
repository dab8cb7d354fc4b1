package cn.quavatro.xinyu.ui.feed.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDateSubjectAuditActivityTest {

    @Test
    public void loadsTheSubjectAndLeavesLoadingWhenTheServerIsDown() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateSubjectAuditActivity.start(host, 7L);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(7L, started.getLongExtra("sid", 0L));

        FeedDateSubjectAuditActivity activity = Robolectric.buildActivity(FeedDateSubjectAuditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 10000;
        while ("loading".equals(activity.statusLayout.status()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", activity.statusLayout.status());
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.formAdapter.getDatas().size());
    }

    @Test
    public void withoutASubjectIdNothingStarts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateSubjectAuditActivity.start(host, 0L);
        assertNull(shadowOf(host).getNextStartedActivity());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDateSubjectAuditActivity.class);
        FeedDateSubjectAuditActivity activity = Robolectric.buildActivity(FeedDateSubjectAuditActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
