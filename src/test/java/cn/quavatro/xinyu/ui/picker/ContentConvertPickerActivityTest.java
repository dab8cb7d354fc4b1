/*
 * Robolectric test of the token picker. A plain host activity launches the picker for a result,
 * and the test builds the picker from the captured intent. It then checks the listed tokens and
 * taps the first row to see the picker finish with that row's token as its result.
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

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ContentConvertPickerActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void listsTokensAndReturnsTheTappedOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContentConvertPickerActivity.launchFromActivity(host, 7);
        // Robolectric does not run the started activity; the host's shadow only records its intent
        // and request code, so the picker is built by hand from started.intent.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);

        ContentConvertPickerActivity picker = Robolectric.buildActivity(ContentConvertPickerActivity.class, started.intent).setup().get();
        // Idling the main looper runs the queued work, such as filling the adapter and laying out
        // rows, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = picker.findViewById(R.id.recycler);
        assertEquals(30, recycler.getAdapter().getItemCount());
        // Child 0 is the first laid-out row, which is adapter position 0 only because nothing has
        // scrolled.
        View first = recycler.getChildAt(0);
        assertEquals("当前用户昵称", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // The 5 pixel offsets put the touch inside the row's bounds, given in the recycler's own
        // coordinates.
        tap(recycler, first.getLeft() + 5, first.getTop() + 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("_&%username%&_", shadowOf(picker).getResultIntent().getStringExtra("data"));
    }

    /**
     * A down event and an up event at the same point, 50 ms apart, are dispatched straight to the
     * view, so it treats them as a click.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
