/*
 * Tests that FeedbackActivity keeps a fixed title whatever the web page reports, and that its
 * "done" button depends on the launch flag and the page address. launch() calls the static launch
 * helper on the application, reads the started intent back and builds the activity from it.
 */
package cn.quavatro.xinyu.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private FeedbackActivity launch(boolean isFeedback) {
        FeedbackActivity.launch(app, isFeedback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listPageShowsTheFixedTitleAndTheNewPostButton() {
        FeedbackActivity activity = launch(false);
        assertEquals("帮助与反馈", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done).getVisibility());

        // A page title delivered through the web callback must not replace the fixed title.
        activity.onReceivedTitle(activity.webHelper.getWebView(), "其他标题");
        assertEquals("帮助与反馈", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void newPostFormHidesTheButtonUntilThePageLeavesIt() {
        FeedbackActivity activity = launch(true);
        assertEquals(View.GONE, activity.findViewById(R.id.done).getVisibility());

        // Once the page moves to the list address, the form is left and the button shows again.
        activity.onUrlChanged(activity.webHelper.getWebView(), "https://support.qq.com/embed/phone/YOUR_PRODUCT_ID");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done).getVisibility());
    }
}
