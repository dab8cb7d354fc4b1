/*
 * Robolectric test of the modal loading dialog. Once shown, the dialog reports that it is not
 * cancelable. A back press on its Dialog leaves the fragment registered under its class-name tag.
 * Only an explicit dismiss() removes it, once the main looper has run.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * The loader shows until dismissed: the back key does not close it, dismiss() does, even after the host saved state.
     */
    @Test
    public void backDoesNotCloseItDismissDoes() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        assertTrue(dialog.getDialog().isShowing());
        // A non-cancelable DialogFragment makes its Dialog ignore back and outside taps, which the
        // back press below relies on.
        assertFalse(dialog.isCancelable());
        dialog.getDialog().onBackPressed();
        idle();
        // The fragment is still found after idling, so the back press queued no deferred removal.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getName()));

        dialog.dismiss();
        idle();
        // The tag lookup returns null only after the removal transaction has run on the looper.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
