/*
 * Drives the canvas size dialog through the editor the way a user would. openSizeDialog opens the
 * drawing-attribute menu page, checks the 800*800 canvas that openEditor builds, and taps the size
 * row. Each test then types a width and a height and presses submit. The assertions read the
 * dialog's fields, the fragment manager's lookup by tag and the layer manager's size to tell
 * whether the dialog closed and whether the canvas changed.
 */
package cn.quavatro.xinyu.module.drawing.dialog;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawingSizeDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /**
     * The editor's canvas page opens the size dialog in change mode (custom, the current size as hints);
     * a typed size resizes the canvas and the page shows it.
     */
    @Test
    public void canvasPageResizesThroughTheDialog() throws Exception {
        // openEditor always starts from an 800 by 800 poster, so 800 is both the expected hint and
        // the unchanged width asserted in the refusal test.
        DrawingEditerActivity activity = openEditor();
        DrawingSizeDialogFragment dialog = openSizeDialog(activity);
        assertEquals("自定义画布尺寸", dialog.titleView.getText().toString());
        assertEquals("800", dialog.widthInput.getHint().toString());
        assertEquals(activity.getString(R.string.string_submit_change),
                ((TextView) dialog.getView().findViewById(R.id.submit)).getText().toString());

        dialog.widthInput.setText("1000");
        dialog.heightInput.setText("600");
        // The click only queues work; idle runs the main looper so the dismiss and the resize
        // happen before the assertions read them.
        dialog.getView().findViewById(R.id.submit).performClick();
        idle();

        // A null lookup under the class-name tag means the dialog was dismissed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DrawingSizeDialogFragment.class.getName()));
        assertEquals(1000, activity.getDrawingView().getLayerManager().getWidth());
        assertEquals(600, activity.getDrawingView().getLayerManager().getHeight());
        // The page's size label reads width*height, so 1000 and 600 show as 1000*600.
        assertEquals("1000*600", ((TextView) activity.findViewById(R.id.id_edit_size_txt)).getText().toString());
    }

    /** A side under 99 px keeps the dialog open and the canvas as it was. */
    @Test
    public void tooSmallSideIsRefused() throws Exception {
        DrawingEditerActivity activity = openEditor();
        DrawingSizeDialogFragment dialog = openSizeDialog(activity);
        // 98 is one under the 99 px lowest side, and the height 600 is valid, so only the width
        // can cause the refusal.
        dialog.widthInput.setText("98");
        dialog.heightInput.setText("600");
        dialog.getView().findViewById(R.id.submit).performClick();
        idle();

        // The dialog is still found under its tag, so submit did not dismiss it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DrawingSizeDialogFragment.class.getName()));
        assertEquals(800, activity.getDrawingView().getLayerManager().getWidth());
    }

    private static DrawingSizeDialogFragment openSizeDialog(DrawingEditerActivity activity) throws Exception {
        tapMenuEntry(activity, activity.getString(R.string.string_drawing_attribute));
        // Checking the starting size before the tap means a later 1000*600 can only come from the
        // dialog.
        assertEquals("800*800", ((TextView) activity.findViewById(R.id.id_edit_size_txt)).getText().toString());
        // Spaces this tap from the menu tap so the tap guard lets it through.
        Thread.sleep(600);
        activity.findViewById(R.id.id_edit_size).performClick();
        idle();
        // The helper assumes the dialog is found under its class name; a null here would surface
        // as a NullPointerException in the calling test.
        return (DrawingSizeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DrawingSizeDialogFragment.class.getName());
    }
}
