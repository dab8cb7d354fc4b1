/*
 * Holds the editor helpers that the other test classes import statically, along with the tests of
 * the text sheet opened from the add-layer menu. openEditor builds the editor for an 800 by 800
 * poster and waits for its load to finish. tapMenuEntry and tapAddEntry find menu entries and tap
 * them through tap, which sends real touch events. idle runs queued main-looper work, and waitFor
 * polls a condition against a time limit. The tests compare the layer count before and after to
 * see whether the sheet added a layer.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class EditTextBottomDilaogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /**
     * The editor's add-layer menu offers "text": its sheet asks for the words, and done adds them as a layer.
     */
    @Test
    public void addTextFromEditorMenuAddsATextLayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        // The layer count is read first because a new poster may already hold layers; only the
        // difference is asserted.
        int layers = activity.getDrawingView().getLayerManager().getLayerCount();

        EditTextBottomDilaogFragment sheet = openTextSheet(activity);
        assertEquals("编辑文本", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        EditText edit = sheet.getDialog().findViewById(R.id.editText);
        assertEquals("请输入文字内容", edit.getHint().toString());
        edit.setText("新年快乐");
        // Spaces the done tap from the menu tap so the tap guard lets it through.
        Thread.sleep(600);
        sheet.getDialog().findViewById(R.id.done).performClick();
        idle();

        // After done the sheet is no longer found in the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EditTextBottomDilaogFragment.class.getName()));
        assertEquals(layers + 1, activity.getDrawingView().getLayerManager().getLayerCount());
    }

    /** Close drops the sheet and adds nothing. */
    @Test
    public void closeAddsNothing() throws Exception {
        DrawingEditerActivity activity = openEditor();
        int layers = activity.getDrawingView().getLayerManager().getLayerCount();

        EditTextBottomDilaogFragment sheet = openTextSheet(activity);
        ((EditText) sheet.getDialog().findViewById(R.id.editText)).setText("新年快乐");
        Thread.sleep(600);
        // Text was typed before close, so an empty field cannot be the reason no layer appears.
        sheet.getDialog().findViewById(R.id.close).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EditTextBottomDilaogFragment.class.getName()));
        assertEquals(layers, activity.getDrawingView().getLayerManager().getLayerCount());
    }

    public static DrawingEditerActivity openEditor() throws Exception {
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_size(800, 800)).build();
        // setup() moves the activity through create, start, resume and visible, so its views exist
        // before the wait begins.
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // The editor counts as loaded once drawingData is set and loadSubscriber is cleared.
        // waitFor returns quietly after 10 s, so a load that never ends shows up as a later
        // failure and not here.
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);
        return activity;
    }

    /** Opens the add-layer menu and taps its "text" entry (the second one). */
    static EditTextBottomDilaogFragment openTextSheet(DrawingEditerActivity activity) throws Exception {
        // Index 1 of the add-layer menu is the text entry.
        tapAddEntry(activity, 1);
        return (EditTextBottomDilaogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getName());
    }

    /** Scrolls the editor's menu to the entry with the words and taps it. */
    public static void tapMenuEntry(DrawingEditerActivity activity, String words) throws Exception {
        CustomRecyclerView menu = activity.findViewById(R.id.id_drawing_menu_recycler);
        // Scrolling far to the left first means every search starts at the menu's first entry,
        // whatever an earlier call left behind.
        menu.scrollBy(-10000, 0);
        // Up to 20 rounds of half a menu width each; an entry not found within that span fails the
        // search.
        for (int tries = 0; tries < 20; tries++) {
            // Only laid-out children are checked, so idle first lets the RecyclerView bind the
            // views the last scroll brought in.
            idle();
            for (int c = 0; c < menu.getChildCount(); c++) {
                // Children without a text view are skipped, not treated as a miss.
                TextView text = menu.getChildAt(c).findViewById(R.id.text);
                if (text != null && words.equals(text.getText().toString())) {
                    // Spaces the tap from the previous one so the tap guard lets it through.
                    Thread.sleep(600);
                    tap(menu, menu.getChildAt(c));
                    idle();
                    return;
                }
            }
            // Each step of half a width overlaps the last one, so no entry is passed over between
            // rounds.
            menu.scrollBy(menu.getWidth() / 2, 0);
        }
        throw new AssertionError("no menu entry " + words);
    }

    /** Opens the editor's add-layer menu and taps the entry at the index. */
    public static void tapAddEntry(DrawingEditerActivity activity, int index) throws Exception {
        Thread.sleep(600);
        // Opening the add-layer menu refills the menu recycler; idle lets it bind the new entries
        // before one is read by index.
        activity.findViewById(R.id.id_drawing_btn_add_layer).performClick();
        idle();
        CustomRecyclerView menu = activity.findViewById(R.id.id_drawing_menu_recycler);
        Thread.sleep(600);
        // getChildAt counts laid-out children, not adapter positions, so the index names the entry
        // at that place on screen.
        tap(menu, menu.getChildAt(index));
        idle();
    }

    public static void tap(View parent, View child) {
        // getLeft and getTop are relative to the parent, so this is the child's centre in the
        // parent's coordinates; a child at left 100 with width 60 is tapped at x 130.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the parent rather than to performClick, so the parent's own touch
        // handling sees a down and an up 50 ms apart at the same point and reads them as a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives the condition 10 s of real time, sleeping 20 ms and running main-looper work
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }
}
