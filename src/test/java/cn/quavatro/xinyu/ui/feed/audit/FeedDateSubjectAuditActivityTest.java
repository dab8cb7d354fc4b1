/*
 * Robolectric tests that open FeedDateSubjectAuditActivity through its static start helper or a
 * direct intent, then check four things: the subject's form values, the cards drawn from them, a
 * submitted edit the server returns on the next open, and the paths for a missing or unknown id.
 * open() builds the activity, idles the main looper and waits for the status layout to leave
 * "loading". firstCard() polls the first page's drawing layers until they hold a value. Both
 * helpers poll in 20 ms steps for up to ten seconds, because loading completes off the main thread
 * and shows up only as the looper is idled.
 */
package cn.quavatro.xinyu.ui.feed.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.PosterCardAdapter;
import server.Server;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDateSubjectAuditActivityTest {

    @Test
    public void loadsTheSubjectsValuesIntoItsCardsAndSubmitsChangedOnes() throws Exception {
        Server.start();
        // The locator is cleared so singletons registered by an earlier test in the same process,
        // such as the tap guard, start fresh here.
        ServiceLocator.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start() only records the intent on the host, so the test reads it back and checks that
        // the id travels as the "sid" long extra.
        FeedDateSubjectAuditActivity.start(host, 1L);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(1L, started.getLongExtra("sid", 0L));

        FeedDateSubjectAuditActivity activity = open(started);
        // The subject's form rows, its two cards and the values served for it.
        assertEquals(2, activity.formAdapter.getDatas().size());
        assertEquals(2, activity.cardFillerAdapter.getItemCount());
        assertEquals("愿你今天好心情", activity.formAdapter.getItem(0).optString("val"));
        assertEquals("https://common.service.example/img/feed/card2.png", activity.formAdapter.collectValues().get("image").get("val"));
        // The cards carry the form's words and picture, and an edited value.
        assertTrue(firstCard(activity, "愿你今天好心情").containsAll(Arrays.asList("愿你今天好心情", "https://common.service.example/img/feed/card2.png")));
        // The edit goes through the activity's own update path, so the cards redraw; firstCard
        // then polls until the new text reaches a layer.
        activity.updateItemValue(activity.formAdapter.getItem(0), 0, "今天也要加油");
        assertTrue(firstCard(activity, "今天也要加油").contains("今天也要加油"));

        // A changed value is submitted with the card shown, and the server answers it from then on.
        activity.findViewById(R.id.submit).performClick();
        waitWhileLoading(activity);
        // An empty status means the page shows content: it is neither "loading" nor "error" after
        // the submit round trip.
        assertEquals("", activity.statusLayout.status());

        // A copy of the first intent builds a fresh activity, so this value comes from a new load
        // rather than from the edited form.
        FeedDateSubjectAuditActivity again = open(new Intent(started));
        assertEquals("今天也要加油", again.formAdapter.getItem(0).optString("val"));
        assertFalse(again.isFinishing());
    }

    /** A subject the server does not give shows the error page, not a blank screen. */
    @Test
    public void aSubjectThatDoesNotLoadShowsTheErrorPage() throws Exception {
        Server.start();
        FeedDateSubjectAuditActivity activity = open(new Intent(RuntimeEnvironment.getApplication(),
                FeedDateSubjectAuditActivity.class).putExtra("sid", 404L));
        // Id 404 gets no subject from the server, so the load ends on the "error" status instead
        // of leaving the page empty.
        assertEquals("error", activity.statusLayout.status());
    }

    private static FeedDateSubjectAuditActivity open(Intent intent) throws InterruptedException {
        FeedDateSubjectAuditActivity activity = Robolectric.buildActivity(FeedDateSubjectAuditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitWhileLoading(activity);
        return activity;
    }

    /** The contents of the first card's layers, once they hold the value or after ten seconds. */
    private static List<String> firstCard(FeedDateSubjectAuditActivity activity, String value) throws InterruptedException {
        // The pager's first child is cast to the RecyclerView that holds its pages, so page 0's
        // view holder can be found.
        RecyclerView pages = (RecyclerView) activity.viewPager.getChildAt(0);
        List<String> contents = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // If the value never appears, the last contents read are returned after ten seconds, so
        // the caller's assertion fails instead of hanging.
        while (!contents.contains(value) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt each round so layers from an earlier render cannot satisfy the
            // check.
            contents.clear();
            // The holder is null until page 0 is laid out; that round then reads no layers.
            PosterCardAdapter.ViewHolder card = (PosterCardAdapter.ViewHolder) pages.findViewHolderForAdapterPosition(0);
            if (card != null) {
                for (DrawingLayer layer : DrawingLayerHelper.elementsOf(card.getDrawingView().getLayerManager().toData())) {
                    contents.add(layer.getContentValue());
                }
            }
        }
        return contents;
    }

    private static void waitWhileLoading(FeedDateSubjectAuditActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // do-while makes at least one sleep and idle happen even when the status is not "loading"
        // yet, e.g. before the load has begun.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ("loading".equals(activity.statusLayout.status()) && System.currentTimeMillis() < end);
    }

    @Test
    public void withoutASubjectIdNothingStarts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An id of 0 means no subject, so start() launches nothing.
        FeedDateSubjectAuditActivity.start(host, 0L);
        assertNull(shadowOf(host).getNextStartedActivity());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDateSubjectAuditActivity.class);
        // The intent has no "sid" extra, so the activity finishes itself during setup.
        FeedDateSubjectAuditActivity activity = Robolectric.buildActivity(FeedDateSubjectAuditActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
