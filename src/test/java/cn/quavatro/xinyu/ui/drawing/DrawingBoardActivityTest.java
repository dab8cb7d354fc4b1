package cn.quavatro.xinyu.ui.drawing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class DrawingBoardActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void newBoardOfGivenSizeOpensEmpty() {
        DrawingBoardActivity activity = open(720, 1280);

        assertFalse(activity.isFinishing());
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);
        assertTrue(board.isInitDrawingBoard());
        assertTrue(board.isEmpty());
    }

    @Test
    public void backOnAnEmptyBoardClosesWithoutAsking() {
        DrawingBoardActivity activity = open(500, 500);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens a new board the way the design page does. */
    private static DrawingBoardActivity open(int w, int h) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingBoardActivity.start(host, "", 0L, w, h);
        DrawingBoardActivity activity = Robolectric.buildActivity(DrawingBoardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
