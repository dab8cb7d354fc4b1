package cn.quavatro.xinyu.ui.drawing;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.quavatro.base.utills.StorageUtils;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dilaog.common.SaveShareDialogFragment;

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

    /** 导出 writes the board as a JPEG among the app's pictures and offers it in the save/share dialog. */
    @Test
    public void exportWritesAPictureAndOffersIt() throws Exception {
        DrawingBoardActivity activity = open(400, 300);
        File pictures = StorageUtils.getFilesDirectory(activity.getApplicationContext(), Environment.DIRECTORY_PICTURES);

        activity.findViewById(R.id.id_export).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.getSupportFragmentManager().findFragmentByTag(SaveShareDialogFragment.class.getSimpleName()) != null;
        });

        File[] written = pictures.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, written.length);
        assertTrue(written[0].length() > 0);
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
