package cn.quavatro.drawing;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewContainerTest {

    /** A container that holds a drawing view but no layer control view still follows focus and moves. */
    @Test
    public void withoutLayerControlItFollowsFocusAndMoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingViewContainer container = new DrawingViewContainer(activity);
        container.addView(new DrawingView(activity));
        container.onFinishInflate();
        activity.setContentView(container);

        container.onWindowFocusChanged(true);
        container.updateLayerHintOffset(10, 10);
        container.updateLayerHintScale(2, 10, 10);
    }
}
