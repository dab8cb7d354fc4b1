/*
 * Robolectric tests of the radio picker in its date mode and with an unknown type. A host launches
 * the picker with a type, a preselected time in epoch seconds as a string, and a request code. The
 * picker is built from the captured intent. A day is then chosen by tapping the first day row or
 * by calling the date page's onItemChosen. The result is read as epoch seconds at 08:00 local time
 * of the chosen day.
 */
package cn.quavatro.xinyu.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import cn.quavatro.xinyu.ui.picker.radio.DatePickerFragment;
import dates.DayItem;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class RadioPickerActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void datePickerShowsMonthsAndReturnsThePickedDay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A date older than the twelve months on offer selects the newest month and no day.
        RadioPickerActivity.launchFromActivity(host, null, "date", "1672531200", 9);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);

        // The picker is built from the recorded intent because Robolectric does not start it by
        // itself.
        RadioPickerActivity picker = Robolectric.buildActivity(RadioPickerActivity.class, started.intent).setup().get();
        idle();
        assertEquals("选择日期", picker.titleView.getText().toString());
        RecyclerView months = picker.findViewById(R.id.left);
        RecyclerView days = picker.findViewById(R.id.right);
        // The expected values come from the clock at run time, so the test holds on any day.
        Calendar now = Calendar.getInstance();
        // The current month comes first, and its days run from today down to the 1st.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), days.getAdapter().getItemCount());
        View today = days.getChildAt(0);
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), ((TextView) today.findViewById(R.id.day)).getText().toString());
        // Only at least one month is required here, since the count of months on offer is not
        // fixed by this test.
        assertTrue(months.getAdapter().getItemCount() >= 1);

        // Tapping inside the first row picks today, the first day of the current month's list.
        tap(days, today.getLeft() + 5, today.getTop() + 5);
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The expected result is today at 08:00:00; set() leaves the millisecond field unchanged,
        // but dividing by 1000 drops it, so 08:00:00.437 still compares as whole seconds.
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        assertEquals(now.getTimeInMillis() / 1000, shadowOf(picker).getResultIntent().getLongExtra("data", 0));
    }

    /**
     * 11 January picked while 1 November of that year is selected is another day, so it is handed back.
     */
    @Test
    public void dayWithTheSelectedDaysDigitsIsStillReturned() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // eightOClock(2026, 11, 1) preselects 1 November 2026 at 08:00, handed over in string form
        // like the other launches.
        RadioPickerActivity.launchFromActivity(host, null, "date", "" + eightOClock(2026, 11, 1), 9);
        RadioPickerActivity picker = Robolectric.buildActivity(RadioPickerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The date page is the fragment placed in R.id.frame.
        DatePickerFragment page = (DatePickerFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frame);

        // Calling onItemChosen directly skips the list; DayItem takes year, month counted from 1,
        // and day, so this is 11 January 2026.
        page.onItemChosen(false, new DayItem(2026, 1, 11));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(eightOClock(2026, 1, 11), shadowOf(picker).getResultIntent().getLongExtra("data", 0));
    }

    /**
     * LocalDate counts months from 1, and the time is taken in the system default zone, the same
     * default zone Calendar.getInstance uses above.
     */
    private static long eightOClock(int year, int month, int day) {
        return LocalDate.of(year, month, day).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Any type but "date" has no page to show, so the picker closes at once.
     */
    @Test
    public void unknownTypeFinishesAtOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "color" is not "date", so the picker has no page to show.
        RadioPickerActivity.launchFromActivity(host, null, "color", null, 9);
        RadioPickerActivity picker = Robolectric.buildActivity(RadioPickerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // No looper idle is needed, as the picker is already finishing once setup returns.
        assertTrue(picker.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up 50 ms apart at one point, dispatched straight to the view, act as a click.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
