/*
 * Robolectric tests for NewPosterFragment, always opened through the open helper. That helper
 * calls openNewPoster with a canvas size and builds FragmentContainerActivity from the intent it
 * started. The tests wait for the async list to fill, and then check the page labels, the row
 * count, and that both the blank canvas button and a colour tap start DrawingEditerActivity and
 * finish the page.
 */
package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.export2.PosterActionHandler;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class NewPosterFragmentTest {

    /**
     * The Robolectric application is used as the context for openNewPoster and for reading started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Resets ServiceLocator so that no state from an earlier test reaches this one.
        ServiceLocator.clear();
    }

    @Test
    public void newPosterPageListsTheAlbumAndColourRows() throws Exception {
        // A 1080 by 1920 canvas size is passed through openNewPoster to the page.
        FragmentContainerActivity activity = open(1080, 1920);
        NewPosterFragment page = (NewPosterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals("新建作品", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("空白画布", ((TextView) activity.findViewById(R.id.right)).getText().toString());
        // The rows load asynchronously: poll up to 200 times 20 ms, about 4 s, until at least one
        // appears.
        for (int i = 0; i < 200 && page.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a stored resource config: the album row, then the built-in colours.
        assertEquals(2, page.adapter.getItemCount());
    }

    /**
     * The blank canvas opens the editor and leaves this page.
     */
    @Test
    public void blankCanvasOpensTheEditorAndCloses() {
        // This test passes a width of 0; the blank canvas button must still open the editor.
        FragmentContainerActivity activity = open(0, 1920);
        activity.findViewById(R.id.right).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawingEditerActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * A tap on the first colour of its row opens the editor with that background and leaves this page.
     */
    @Test
    public void aColourOpensTheEditorAndCloses() throws Exception {
        FragmentContainerActivity activity = open(1080, 1920);
        NewPosterFragment page = (NewPosterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // At least two rows are needed, because the colours are row 1.
        for (int i = 0; i < 200 && page.adapter.getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = page.getView().findViewById(R.id.recycler);
        // The colour row holds its own list with the same R.id.recycler id, so the lookup on the
        // row's itemView finds that inner list.
        RecyclerView colours = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recycler);
        // Child 0 is the first colour cell shown in that row.
        View colour = colours.getChildAt(0);
        int[] at = new int[2];
        // The colour's screen position is used to place the synthetic touch on it.
        colour.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        View window = colour.getRootView();
        // A down and then an up event, 5 px inside the cell's top-left corner, go through the root
        // view's touch dispatch as a finger tap does. The up event is timed 50 ms after the down.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Idling runs anything the click posted, so the started intent and the finishing state can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawingEditerActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the new-poster page for a w by h canvas and returns its activity once the main looper
     * has idled.
     */
    private FragmentContainerActivity open(int w, int h) {
        // As the size dialog does once storage may be read.
        PosterActionHandler.SizeSelectListener.openNewPoster(app, w, h, true, null, null, false);
        // The intent openNewPoster started is the one that hosts the fragment.
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
