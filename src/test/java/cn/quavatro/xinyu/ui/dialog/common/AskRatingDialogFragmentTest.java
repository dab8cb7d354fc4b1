/*
 * Robolectric test of the rating prompt. The test shows the dialog on a FragmentActivity host,
 * checks its title, then feeds ratings straight into onRatingChanged as the RatingBar listener
 * would. A rating of 5 must start an activity whose data is the market details uri for the host
 * package and must remove the dialog. A rating of 2 must start nothing and still remove it.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class AskRatingDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // This resets the shared tap guard so that taps from other tests do not carry over.
        ServiceLocator.clear();
    }

    /**
     * A high rating from the user opens the app's market page and closes the dialog; a low one only closes it.
     */
    @Test
    public void highRatingOpensTheStoreLowRatingOnlyCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AskRatingDialogFragment dialog = new AskRatingDialogFragment();
        // showDialog goes through the fragment manager, so the dialog view is read only after the
        // idle below.
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        TextView title = dialog.getDialog().findViewById(R.id.title);
        assertEquals("喜欢早安心语吗？给我们评个分吧", title.getText().toString());

        RatingBar rating = dialog.getDialog().findViewById(R.id.rating);
        dialog.onRatingChanged(rating, 5, true);
        idle();
        // getNextStartedActivity consumes the recorded intent, so the null check after the low
        // rating sees only starts made since then.
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        // The lookup by class name relies on showDialog tagging the fragment with that name; null
        // means it was removed.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(AskRatingDialogFragment.class.getName()));

        // A fresh instance is shown because the first one has already been removed.
        AskRatingDialogFragment low = new AskRatingDialogFragment();
        low.showDialog(host.getSupportFragmentManager());
        idle();
        low.onRatingChanged(low.getDialog().findViewById(R.id.rating), 2, true);
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(AskRatingDialogFragment.class.getName()));
    }

    /**
     * This runs every task pending on the main looper, where fragment transactions and dialog
     * dismissals land.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
