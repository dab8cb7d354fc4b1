/*
 * Checks how ProducerCardActivity handles an early date and what it shows on first load. start()
 * with 20211231 leaves the date extra out of the intent, and the activity built from that intent
 * has an empty dateOrMode and shows the random-mode icon. After the cards load from the local
 * server, there are three, each dated today, and the status layout carries no status.
 */
package cn.quavatro.xinyu.ui.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.menu.ViewSwitcher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedDateBean;
import cn.quavatro.xinyu.ui.adapter.PosterFeedCardAdapter;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProducerCardActivityTest {

    @Test
    public void opensOnTodayAndShowsTodaysCards() throws Exception {
        Server.start();
        // A plain activity serves only as the launcher, so the intent that start() sends can be
        // read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Dates before 20220101 are not passed on.
        ProducerCardActivity.start(host, 20211231L, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertFalse(started.hasExtra("date"));

        ProducerCardActivity activity = Robolectric.buildActivity(ProducerCardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no date extra, dateOrMode is the empty string rather than null.
        assertEquals("", activity.dateOrMode);
        TextView mode = activity.findViewById(R.id.id_btn_browse_mode);
        assertEquals(activity.getString(R.string.icon_common_random), mode.getText().toString());

        PosterFeedCardAdapter cards = activity.cardPagerViewHolder.getAdapter();
        // Cards load asynchronously; this polls for up to ten seconds, draining the main looper
        // every 20 ms until at least one card is present.
        long end = System.currentTimeMillis() + 10000;
        while (cards.getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The day's three cards, each dated today.
        assertEquals(3, cards.getItemCount());
        // Today is expressed as epoch seconds at local midnight in the system zone, so each card's
        // getDate() must use that unit and boundary to match.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        for (int i = 0; i < cards.getItemCount(); i++) {
            assertEquals(today, ((PosterFeedDateBean) cards.getItem(i)).getDate());
        }
        ViewSwitcher status = activity.findViewById(R.id.statusLayout);
        assertNull(status.status());
        assertFalse(activity.isFinishing());
    }
}
