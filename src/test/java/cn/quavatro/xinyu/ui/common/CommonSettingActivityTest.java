/*
 * Robolectric tests of CommonSettingActivity's action routing. The start helper launches through
 * the static start with an action, data and title, then builds the activity from the intent the
 * application received and idles the main looper. The "web" action puts a CommonWebFragment in the
 * frame with the address in its "data" argument. A null title falls back to the app name, and an
 * unknown action finishes the screen.
 */
package cn.quavatro.xinyu.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.fragment.CommonWebFragment;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CommonSettingActivity start(String action, String data, String title) {
        CommonSettingActivity.start(app, action, data, title);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        // Idling lets work posted during setup, such as the fragment commit, run before callers
        // look up the frame.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void webActionShowsThePageUnderItsTitle() {
        CommonSettingActivity activity = start("web", "https://app.example/app/faq", "帮助和支持");
        assertEquals("帮助和支持", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(page instanceof CommonWebFragment);
        // The address is handed on unchanged as the fragment's "data" argument.
        assertEquals("https://app.example/app/faq", page.getArguments().getString("data"));
    }

    @Test
    public void webPageWithoutTitleIsNamedAfterTheApp() {
        CommonSettingActivity activity = start("web", "https://app.example/app/faq", null);
        // With a null title the bar shows the app's name rather than staying empty.
        assertEquals("早安心语", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void unknownActionClosesTheScreen() {
        // There is nothing to show for an unknown action, so the activity finishes during setup.
        assertTrue(start("unknown", null, null).isFinishing());
    }
}
