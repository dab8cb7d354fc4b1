/*
 * Robolectric tests for the pages a selected text layer opens from the editor's menu: colour,
 * style, alignment, spacing and effects. The @Before method opens a fresh editor and adds a text
 * layer through the add sheet, so each test starts with that layer selected and held in label.
 * Each test opens its page through openPage, drives one control with a click, tap or drag, then
 * checks the layer's element and, in the two drawing tests, pixels of the exported poster.
 * addTextLayer, openPage and drag are public and static, and EditorResourcesTest imports
 * addTextLayer.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapAddEntry;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.drawing2.DrawingLabel;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;


import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.adapter.ColorSelectAdapter;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

/** The text layer's pages, each opened from the editor's menu with a new text layer selected. */
@RunWith(RobolectricTestRunner.class)
public class TextLayerPagesTest {

    /**
     * Both fields are set anew before each test; label is the text layer that setup adds and
     * leaves selected.
     */
    DrawingEditerActivity activity;
    DrawingLabel label;

    @Before
    public void openEditorWithATextLayer() throws Exception {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        activity = openEditor();
        label = addTextLayer(activity, "新年快乐");
    }

    @Test
    public void colourPageSetsTheTextColour() throws Exception {
        ColorSelectMenuFragment page = openPage(activity, "颜色", ColorSelectMenuFragment.class);
        CustomRecyclerView grid = page.getView().findViewById(R.id.recycler);
        ColorSelectAdapter adapter = (ColorSelectAdapter) grid.getAdapter();
        // Only cells currently laid out as children are tried, and the first common cell of type 1
        // whose colour differs from the layer's is used, so the assertion proves a change rather
        // than the starting colour.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            Object item = adapter.getItem(grid.getChildAdapterPosition(cell));
            if (grid.getChildViewHolder(cell) instanceof ColorSelectAdapter.CommonColorViewHolder
                    && ((ColorSelectAdapter.ColorItem) item).type == 1
                    && ((ColorSelectAdapter.ColorItem) item).color != label.getElement().getColor()) {
                // Spaces this tap from the previous one so the tap guard named in the setup
                // comment lets it through.
                Thread.sleep(600);
                tap(grid, cell);
                idle();
                assertEquals(((ColorSelectAdapter.ColorItem) item).color, label.getElement().getColor());
                return;
            }
        }
        // Reached only when no visible cell qualifies, for example when every common cell of type
        // 1 already has the layer's colour.
        throw new AssertionError("no colour cell shown");
    }

    @Test
    public void stylePageMakesTheTextBold() throws Exception {
        TextLayerStyleFragment page = openPage(activity, "样式", TextLayerStyleFragment.class);
        // Bit 0 of the style holds bold: a new layer starts with it clear and one click must set
        // it, so style 0 becomes 1, while the mask ignores the other bits.
        assertEquals(0, label.getElement().getStyle() & 1);
        page.getView().findViewWithTag("bold").performClick();
        assertEquals(1, label.getElement().getStyle() & 1);
        assertTrue(page.getView().findViewWithTag("bold").isSelected());
    }

    @Test
    public void alignPageCyclesTheHorizontalAlignment() throws Exception {
        TextLayerAlignFragment page = openPage(activity, "对齐", TextLayerAlignFragment.class);
        int align = label.getElement().getAlign();
        page.getView().findViewWithTag("align_h").performClick();
        // The horizontal alignment cycles through three values, so 0 goes to 1 and 2 wraps to 0;
        // the page's alignment text must also be non-empty.
        assertEquals((align + 1) % 3, label.getElement().getAlign());
        assertNotEquals("", page.alignHText.getText().toString());
    }

    /** 对齐's 方向 turns the text vertical: its box stands upright and its two lines are drawn as two columns. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alignPageDrawsTheTextVertically() throws Exception {
        // Two lines, so the vertical layout must show two columns side by side.
        label.setText("新年\n快乐");
        TextLayerAlignFragment page = openPage(activity, "对齐", TextLayerAlignFragment.class);
        page.getView().findViewWithTag("direction").performClick();
        assertEquals(1, label.getElement().getOrientation());
        // Height above width means the text box stands upright.
        assertTrue(label.getElement().getH() > label.getElement().getW());
        Bitmap page2 = activity.getDrawingView().getLayerManager().exportBitmap(Bitmap.Config.ARGB_8888, 400, new HashMap<>());
        // left and top start past the far edge and right and bottom at -1, so the first ink pixel
        // sets all four; with no ink at all, right - left is negative and the assertion fails.
        int left = page2.getWidth(), right = -1, top = page2.getHeight(), bottom = -1;
        for (int y = 0; y < page2.getHeight(); y++) {
            for (int x = 0; x < page2.getWidth(); x++) {
                // Ink is any pixel more than half opaque whose red channel is below half; the
                // unsigned shift keeps the alpha byte positive.
                if (page2.getPixel(x, y) >>> 24 > 128 && android.graphics.Color.red(page2.getPixel(x, y)) < 128) {
                    left = Math.min(left, x); right = Math.max(right, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        // Four glyphs stacked (lines laid across the upright box) or in a row (columns in the lying box) fail.
        assertTrue("ink " + left + "," + top + " to " + right + "," + bottom, 2 * (right - left) > bottom - top && 2 * (bottom - top) > right - left);
    }

    @Test
    public void spacePageSetsTheLetterSpacing() throws Exception {
        TextLayerSpaceFragment page = openPage(activity, "间距", TextLayerSpaceFragment.class);
        CustomSeekBar bar = page.getView().findViewById(R.id.h_seekbar);
        // Only a positive progress is checked afterwards, not the exact value this fraction gives.
        drag(bar, 0.6f);
        assertTrue(bar.getProgress() > 0);
        // Spacing is 1 plus the progress in hundredths, so a progress of 60 gives 1.60, compared
        // within 0.001.
        assertEquals(1 + bar.getProgress() / 100f, label.getElement().getLetterSpacing(), 0.001f);
        // The expected text uses two decimals, so a spacing of 1.6 must show as 1.60倍.
        assertEquals(String.format("%.2f倍", label.getElement().getLetterSpacing()), page.horizontalValueText.getText().toString());
    }

    /** 文字效果's 荧光 is drawn on the poster, not only kept in the layer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void effectsPageDrawsTheGlow() throws Exception {
        // Rendered before any effect is chosen, as the baseline for the pixel comparison at the
        // end.
        Bitmap plain = activity.getDrawingView().getLayerManager().exportBitmap(Bitmap.Config.ARGB_8888, 400, new HashMap<>());
        TextLayerEffectsFragment page = openPage(activity, "文字效果", TextLayerEffectsFragment.class);
        CustomRecyclerView list = page.getView().findViewById(R.id.recycler);
        Thread.sleep(600);
        // The fourth visible row, which the next assertion requires to be the highlighter effect.
        tap(list, list.getChildAt(3));
        idle();
        assertEquals("highlighter", label.getElement().getEffects());
        // sameAs compares size, config and every pixel, so the export must differ once the glow is
        // drawn.
        assertFalse(plain.sameAs(activity.getDrawingView().getLayerManager().exportBitmap(Bitmap.Config.ARGB_8888, 400, new HashMap<>())));
    }

    /** Adds a text layer through the add menu's text sheet; the new layer is selected. */
    public static DrawingLabel addTextLayer(DrawingEditerActivity activity, String text) throws Exception {
        if (activity.presenter.expanded) {
            // With a layer selected the add button first drops the selection.
            Thread.sleep(600);
            activity.findViewById(R.id.id_drawing_btn_add_layer).performClick();
            idle();
        }
        // Add entry 1 opens the text sheet, which is then looked up by its class-name tag.
        tapAddEntry(activity, 1);
        EditTextBottomDilaogFragment sheet = (EditTextBottomDilaogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.editText)).setText(text);
        // Pause before tapping done, so the tap guard does not drop the tap.
        Thread.sleep(600);
        sheet.getDialog().findViewById(R.id.done).performClick();
        // Drains posted main-thread work so the layer is added and selected before it is read.
        idle();
        // The cast fails if the current layer is not a label.
        return (DrawingLabel) activity.presenter.getCurrentLayer();
    }

    /** Scrolls the editor's menu to the entry with the words, taps it and returns the page it opens. */
    public static <T extends Fragment> T openPage(DrawingEditerActivity activity, String words, Class<T> type) throws Exception {
        tapMenuEntry(activity, words);
        // Pages are tagged with their class name; a missing page casts to null and fails the next
        // assertion.
        T page = type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
        assertNotNull(page);
        assertTrue(page.isAdded());
        return page;
    }

    /** Drags the seek bar's thumb to the fraction of its width. */
    public static void drag(View bar, float fraction) {
        // x is measured from the bar's left edge; y is the bar's vertical middle.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down at the left edge, then move and up at x, so the thumb is dragged across rather than
        // tapped; event times step by 50 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Drains the main looper so posted updates land before the caller checks the bar and the
        // layer.
        idle();
    }
}
