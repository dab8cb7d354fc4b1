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

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import server.Server;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDateSubjectAuditActivityTest {

    @Test
    public void loadsTheSubjectsValuesAndSubmitsChangedOnes() throws Exception {
        Server.start();
        ServiceLocator.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedDateSubjectAuditActivity.start(host, 1L);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(1L, started.getLongExtra("sid", 0L));

        FeedDateSubjectAuditActivity activity = open(started);
        // The subject's form rows, its two cards and the values served for it.
        assertEquals(2, activity.formAdapter.getDatas().size());
        assertEquals(2, activity.cardFillerAdapter.getItemCount());
        assertEquals("愿你今天好心情", activity.formAdapter.getItem(0).optString("val"));
        assertEquals("https://common.service.example/img/feed/card2.png", activity.formAdapter.collectValues().get("image").get("val"));

        // A changed title is submitted with the card shown, and the server answers it from then on.
        activity.updateItemValue(activity.formAdapter.getItem(0), 0, "今天也要加油");
        activity.findViewById(R.id.submit).performClick();
        waitWhileLoading(activity);
        assertEquals("", activity.statusLayout.status());

        FeedDateSubjectAuditActivity again = open(new Intent(started));
        assertEquals("今天也要加油", again.formAdapter.getItem(0).optString("val"));
        assertFalse(again.isFinishing());
    }

    private static FeedDateSubjectAuditActivity open(Intent intent) throws InterruptedException {
        FeedDateSubjectAuditActivity activity = Robolectric.buildActivity(FeedDateSubjectAuditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitWhileLoading(activity);
        return activity;
    }

    private static void waitWhileLoading(FeedDateSubjectAuditActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ("loading".equals(activity.statusLayout.status()) && System.currentTimeMillis() < end);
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
