/*
 * Robolectric tests of the confirm dialog's listener contract. showWithListener takes a title
 * resource, three more ids passed as 0, and a click listener. The first test checks the title, the
 * hidden content view and the default confirm label, and that a submit tap reports once and closes
 * the dialog. The second wraps the callbacks in a WeakClickListener bound to the host and checks
 * that cancelling routes to onOther rather than onSubmit.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void showsTitleHidesMissingContentAndReportsSubmitOnce() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        // With 0 for the remaining ids, the dialog is expected to hide the content view and fall
        // back to the default confirm label.
        dialog.showWithListener(host.getSupportFragmentManager(), R.string.app_name, 0, 0, 0, (d, which) -> clicks.add(which));
        idle();
        Dialog shown = dialog.getDialog();
        // The title resolves R.string.app_name, so this check follows that resource's text.
        assertEquals("早安心语", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.content).getVisibility());
        assertEquals(host.getString(R.string.string_confirm), ((TextView) shown.findViewById(R.id.submit)).getText().toString());

        // The tap comes right after the show with no pause, because the guard was cleared before
        // the test.
        shown.findViewById(R.id.submit).performClick();
        idle();
        // The button's view id is reported, and the dismissal that follows reports nothing more.
        assertEquals(List.of(R.id.submit), clicks);
        // getDialog() returns null once the fragment's dialog is dismissed, which confirms that
        // the tap closed it.
        assertNull(dialog.getDialog());
    }

    /**
     * Closing without a button reports BUTTON_POSITIVE, which the weak listener hands to onOther.
     */
    @Test
    public void dismissWithoutButtonGoesToOther() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.showWithListener(host.getSupportFragmentManager(), R.string.app_name, 0, 0, 0,
                new ConfirmDialogFragment.WeakClickListener<Object>(host) {
                    @Override
                    public void onSubmit(Dialog d, Object target) {
                        calls.add("submit");
                    }

                    @Override
                    public void onOther(Dialog d, Object target) {
                        calls.add("other");
                    }
                });
        idle();
        // cancel() closes the dialog without pressing any button.
        dialog.getDialog().cancel();
        idle();
        // Exactly one entry means the cancel path neither reported submit nor reported twice.
        assertEquals(List.of("other"), calls);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
