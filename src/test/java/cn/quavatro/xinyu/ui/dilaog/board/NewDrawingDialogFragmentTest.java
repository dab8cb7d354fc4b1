/*
 * Opens NewDrawingDialogFragment twice on one host and records the sizes its Callback reports. The
 * first run submits the preselected square mode and gives 1080x1080. The second selects
 * id_new_drawing_rectangle first and gives 1080x1920, which is 1080 × 16 / 9. The sizes are
 * formatted from floating values, hence the ".0".
 */
package cn.quavatro.xinyu.ui.dilaog.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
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
public class NewDrawingDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the click guard in ServiceLocator so that both submit taps count.
        ServiceLocator.clear();
    }

    /**
     * The square mode, preselected, and the 9:16 poster mode submit their fixed sizes.
     */
    @Test
    public void fixedModesSubmitTheirSizes() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> sizes = new ArrayList<>();
        // A dismissal reports -1, -1; only the sizes are kept.
        NewDrawingDialogFragment.Callback callback = (w, h) -> {
            if (w > 0) sizes.add(w + "x" + h);
        };
        // show(fm, callback) tags the fragment with its simple class name, which the lookup below
        // uses.
        new NewDrawingDialogFragment().show(host.getSupportFragmentManager(), callback);
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(NewDrawingDialogFragment.class.getSimpleName());
        dialog.getDialog().findViewById(R.id.submit).performClick();
        idle();
        // Only the submit's size is kept; any dismissal report is dropped by the w > 0 check.
        assertEquals(List.of("1080.0x1080.0"), sizes);

        // A new instance under the same tag; the sizes list keeps growing, so the second assertion
        // sees both results.
        new NewDrawingDialogFragment().show(host.getSupportFragmentManager(), callback);
        idle();
        dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(NewDrawingDialogFragment.class.getSimpleName());
        // Picking the rectangle mode before submit switches the size from the square default.
        dialog.getDialog().findViewById(R.id.id_new_drawing_rectangle).performClick();
        dialog.getDialog().findViewById(R.id.submit).performClick();
        idle();
        assertEquals(List.of("1080.0x1080.0", "1080.0x1920.0"), sizes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
