/*
 * Checks that RoundBackgroundTextView, once attached to a shown activity, invalidates itself when
 * its background colour changes.
 */
package cn.quavatro.xinyu.module.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundBackgroundTextViewTest {

    /** A new background colour on a shown view is drawn again. */
    @Test
    public void newBackgroundColourIsRedrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundBackgroundTextView view = new RoundBackgroundTextView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Attaching and laying out already invalidate the view, so the flag is cleared to let the
        // later check see only the setBackgroundColor call.
        shadowOf(view).clearWasInvalidated();

        view.setBackgroundColor(Color.RED);
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
