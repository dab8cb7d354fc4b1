/*
 * Opens the card-of-the-day screen through FeedDateCardActivity.launch from a bare host activity,
 * with the test server started, and checks the cards a date brings, the switch between random and
 * dated browsing, and the download of a card. Cards arrive asynchronously, so the tests poll with
 * waitFor before reading the adapter or pager. Consecutive taps are spaced by 600 ms for the click
 * guard. titles and day turn adapter items and a calendar day into values the assertions compare.
 */
package cn.quavatro.xinyu.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.manager.ServiceLocator;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.menu.ViewSwitcher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingExportQualityDialogFragment;
import cn.quavatro.xinyu.module.widget.date.DateView;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedBean;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedDateBean;
import cn.quavatro.xinyu.ui.adapter.PosterFeedCardAdapter;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class FeedDateCardActivityTest {

    @Before
    public void freshClickGuard() {
        Server.start();
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void showsTheCardsOfThePassedDayAndOthersForAnotherDay() throws Exception {
        // The date goes in as a yyyyMMdd number, and 20220315 is kept as the string "20220315".
        FeedDateCardActivity activity = open(20220315L);
        assertEquals("20220315", activity.dateParam);
        TextView mode = activity.findViewById(R.id.id_btn_browse_mode);
        assertEquals(activity.getString(R.string.icon_common_random), mode.getText().toString());

        PosterFeedCardAdapter cards = activity.cardPagerViewHolder.getAdapter();
        waitFor(() -> cards.getItemCount() > 0);
        assertEquals(Arrays.asList("午后时光", "晚安", "周末愉快"), titles(cards));
        // The first card's date is the start of 15 March 2022 in epoch seconds, as day computes
        // it.
        assertEquals(day(2022, 3, 15), ((PosterFeedDateBean) cards.getItem(0)).getDate());
        ViewSwitcher status = activity.findViewById(R.id.statusLayout);
        // A null status means no loading or error page covers the cards.
        assertNull(status.status());
        // The date is drawn at its own height, and the pager under it shows the current card.
        waitFor(() -> activity.cardPagerViewHolder.getCurrentViewHolder() != null);
        View card = activity.cardPagerViewHolder.getCurrentViewHolder().itemView;
        assertTrue(activity.cardPagerViewHolder.viewPager.getHeight() > 0);
        assertTrue(card.getGlobalVisibleRect(new Rect()));

        // The date picker hands back another day (in seconds): its cards replace these, and the
        // date is drawn again.
        DateView date = activity.findViewById(R.id.id_date_view);
        // The flag is cleared so the later check sees only the redraw for the new date.
        shadowOf(date).clearWasInvalidated();
        // The picked day goes under the "data" extra in seconds, and onActivityResult is called
        // directly with the picker's request code.
        Intent picked = new Intent().putExtra("data", day(2022, 3, 16));
        activity.onActivityResult(FeedDateCardActivity.REQUEST_CODE_DATE_PICK, Activity.RESULT_OK, picked);
        // The seconds for 16 March 2022 become the date param "20220316".
        assertEquals("20220316", activity.dateParam);
        // The wait ends once a card of the old day is gone, i.e. the new list replaced it.
        waitFor(() -> !titles(cards).contains("晚安"));
        assertEquals(Arrays.asList("加油", "春暖花开", "感恩"), titles(cards));
        waitFor(() -> date.getTimestamp() == day(2022, 3, 16));
        assertTrue(shadowOf(date).wasInvalidated());
        assertFalse(activity.isFinishing());
    }

    /**
     * Reads each adapter item as a PosterFeedBean title; an item of another type fails the cast.
     */
    private static List<String> titles(PosterFeedCardAdapter cards) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getItemCount(); i++) {
            titles.add(((PosterFeedBean) cards.getItem(i)).getTitle());
        }
        return titles;
    }

    private static long day(int year, int month, int day) {
        // Midnight in the system zone as epoch seconds; in UTC, 15 March 2022 gives 1647302400,
        // and other zones shift it by their offset.
        return LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void browseModeButtonTogglesRandomAndBack() throws Exception {
        FeedDateCardActivity activity = open(20220315L);
        TextView mode = activity.findViewById(R.id.id_btn_browse_mode);

        // The first tap switches to random mode, and the button then shows the circulation icon.
        mode.performClick();
        assertEquals("random", activity.dateParam);
        assertEquals(activity.getString(R.string.icon_common_circulation), mode.getText().toString());

        // The click guard counts real time.
        Thread.sleep(600);
        // The second tap is spaced past the guard so it is not dropped.
        mode.performClick();
        // Leaving random mode goes to the default list, not back to the passed date.
        assertEquals("", activity.dateParam);
    }

    /**
     * 下载 saves the card shown, with the card's own title and subtitle in its template, at the size
     * picked, and opens the page that shows and shares it.
     */
    @Test
    public void downloadSavesTheCardAndOpensItsPage() throws Exception {
        // The image permission is granted up front so the download path already has it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        FeedDateCardActivity activity = open(20220315L);
        // Downloading needs the current card holder and its data, so both are awaited.
        waitFor(() -> activity.cardPagerViewHolder.getCurrentViewHolder() != null && activity.cardPagerViewHolder.getCurrentViewHolder().getData() != null);
        Thread.sleep(600);
        activity.findViewById(R.id.id_btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment quality = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DrawingExportQualityDialogFragment.class.getName());
        Thread.sleep(600);
        // Submitting the quality dialog starts the save at the size picked.
        quality.getDialog().findViewById(R.id.submit).performClick();
        Intent[] shown = new Intent[1];
        // getNextStartedActivity hands each started intent out once, so the array keeps the first
        // one found and the short-circuit stops further calls.
        waitFor(() -> shown[0] != null || (shown[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PosterExportFragment.class, shown[0].getSerializableExtra("cls"));
        List<String> texts = new ArrayList<>();
        // The texts come from the current card's drawing data, where the card's own title and
        // subtitle must appear.
        for (DrawingLayer layer : DrawingLayerHelper.elementsOf(activity.cardPagerViewHolder.getCurrentViewHolder().getDrawingView().getLayerManager().toData())) {
            texts.add(layer.getContentValue());
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("午后时光", "给自己泡一杯茶")));
    }

    private static FeedDateCardActivity open(long date) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only starts the screen from the host; its recorded intent is checked and then
        // used to build the screen itself.
        FeedDateCardActivity.launch(host, date, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), started.getComponent().getClassName());
        FeedDateCardActivity activity = Robolectric.buildActivity(FeedDateCardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 10 s of real time, running main-thread tasks between
        // checks; at the timeout it returns quietly and leaves the failure to the next assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
