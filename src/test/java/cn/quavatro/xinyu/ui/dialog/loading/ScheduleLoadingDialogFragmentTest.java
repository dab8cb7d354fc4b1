/*
 * Robolectric tests of the progress dialog as DialogManager creates it. The message and cancel
 * button are set on the returned fragment before its view is built, and the tests check they are
 * applied once the looper runs. Progress given through setProgress is checked only after the draw
 * helper measures, lays out and draws the progress view into an off-screen bitmap. At 42 the
 * percent text must read "42%", and at 100 the dialog must remove itself. The second test checks
 * that a null cancel text hides the button.
 */
package cn.quavatro.xinyu.ui.dialog.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleLoadingDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * Shown the way the exporters show it: the message and cancel button set before the view exists
     * are applied, and a drawn progress of 100 closes it.
     */
    @Test
    public void showsMessageAndCancelThenClosesAtFullProgress() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<View> cancels = new ArrayList<>();
        // create takes the host and null, and setMessage and setCancelButton each return the
        // fragment, so the calls chain before the view exists.
        ScheduleLoadingDialogFragment loading = DialogManager.getInstance()
                .create(host, ScheduleLoadingDialogFragment.class, null)
                .setMessage("正在导出").setCancelButton("取消导出", cancels::add);
        idle();
        assertEquals("正在导出", loading.messageText.getText().toString());
        assertEquals(View.VISIBLE, loading.cancelButton.getVisibility());
        assertEquals("取消导出", loading.cancelButton.getText().toString());
        // performClick invokes the listener with the button view, and one entry shows that it ran
        // once.
        loading.cancelButton.performClick();
        assertEquals(1, cancels.size());

        // The second argument is 0 in both calls, and only the first, the percent, is checked.
        loading.setProgress(42, 0);
        // The test relies on drawing as the step that pushes the progress to the percent label.
        draw(loading.progressView);
        assertEquals("42%", loading.percentText.getText().toString());

        loading.setProgress(100, 0);
        draw(loading.progressView);
        // Idling lets the dismissal started by the draw at 100 finish.
        idle();
        // Either state is accepted, since the removal may still be in flight or already done.
        assertTrue(loading.isRemoving() || !loading.isAdded());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(ScheduleLoadingDialogFragment.class.getName()));
    }

    /**
     * An empty cancel text hides the button.
     */
    @Test
    public void emptyCancelTextHidesTheButton() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScheduleLoadingDialogFragment loading = DialogManager.getInstance()
                .create(host, ScheduleLoadingDialogFragment.class, null).setCancelButton(null, null);
        idle();
        assertEquals(View.GONE, loading.cancelButton.getVisibility());
    }

    private static void draw(View view) {
        // EXACTLY 200 by 200 gives the view a fixed size, so the draw has non-zero bounds to fill.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
