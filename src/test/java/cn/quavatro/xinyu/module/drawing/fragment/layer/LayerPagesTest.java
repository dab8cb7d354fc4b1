/*
 * Tests the pages that every layer kind shares, along with the canvas's background menu and layer
 * list, each on a fresh editor made in startEditor. Most tests add a text layer with addTextLayer,
 * open a page by its menu words with openPage, act on its seek bar or keys, then read the layer's
 * drawing layer or data to see the change. activity.presenter holds the editor's current menu
 * mode, menu entries and the layer-list popup, which the menu tests read directly.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.addTextLayer;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.drag;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.drawing.edit.DrawingMenuController;
import app.drawing.layer.LayerManagerWindow;
import app.drawing2.DrawingLabel;
import app.drawing2.Layer;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.adapter.ColorSelectAdapter;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

/**
 * The pages every layer shares, opened from the selected layer's menu or the editor's top bar, and
 * the canvas's background menu and layer list.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerPagesTest {

    /**
     * Set anew before each test, so no layer or menu state carries over between tests.
     */
    DrawingEditerActivity activity;

    @Before
    public void startEditor() throws Exception {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        activity = openEditor();
    }

    @Test
    public void backgroundPageSetsTheLayerPadding() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        LayerBackgroundFragment page = openPage(activity, "背景", LayerBackgroundFragment.class);
        CustomSeekBar padding = page.getView().findViewById(R.id.seekbar);
        // Drags the padding bar to half its travel.
        drag(padding, 0.5f);
        assertTrue(padding.getProgress() > 0);
        // The padding equals the bar's progress one to one, and the panel label is that number
        // followed by px.
        assertEquals(padding.getProgress(), label.getDrawingLayer().getPadding());
        assertEquals(padding.getProgress() + "px", page.paddingPanel.valueView.getText().toString());
    }

    @Test
    public void alphaPageSetsTheLayerAlpha() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        LayerAlphaFragment page = openPage(activity, "透明度", LayerAlphaFragment.class);
        CustomSeekBar bar = page.getView().findViewById(R.id.seekbar);
        drag(bar, 0.5f);
        // The bar runs from 0 to 100 while the layer stores a fraction, so progress 50 gives alpha
        // 0.5; the strict bounds rule out a drag that did nothing or hit an end.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        assertEquals(bar.getProgress() / 100f, label.getDrawingLayer().getAlpha(), 0.001f);
    }

    @Test
    public void topBarAlphaOpensTheAlphaPageOfTheSelectedLayer() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        // Spaces the top-bar tap from the tap that added the layer, so the tap guard lets it
        // through.
        Thread.sleep(600);
        // The top-bar button opens the page without going through the menu; the assertions show
        // the page took the just-added layer as its item.
        activity.findViewById(R.id.id_alpha).performClick();
        idle();
        LayerAlphaFragment page = (LayerAlphaFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LayerAlphaFragment.class.getName());
        assertSame(label, page.getItem());
        // A new layer is fully opaque, which the panel shows as 100%.
        assertEquals("100%", page.alphaPanel.valueView.getText().toString());
    }

    @Test
    public void positionPageMovesTheLayerByAKey() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        float x = label.getDrawingLayer().getX();
        LayerPositionFragment page = openPage(activity, "移动", LayerPositionFragment.class);
        View right = page.getView().findViewById(R.id.right_key);
        // The tap goes through the key's parent so the key sees a normal down and up.
        tap((View) right.getParent(), right);
        idle();
        // A single tap moves the layer by exactly one unit along x.
        assertEquals(x + 1, label.getDrawingLayer().getX(), 0.001f);
    }

    /**
     * A held key keeps moving the layer; once the gesture is cancelled it stops.
     */
    @Test
    public void aCancelledHoldStopsMovingTheLayer() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        LayerPositionFragment page = openPage(activity, "移动", LayerPositionFragment.class);
        View right = page.getView().findViewById(R.id.right_key);
        float x = label.getDrawingLayer().getX();
        long now = SystemClock.uptimeMillis();
        // The down lands at (5, 5) in the key's own coordinates, and no up follows.
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the looper clock past the long-press timeout so the key treats the touch as a
        // hold and starts its repeated moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The repeats keep running during this real-time sleep, so the layer moves further than
        // the single step a tap gives.
        Thread.sleep(300);
        assertTrue(label.getDrawingLayer().getX() > x + 1);
        // A cancel ends the gesture instead of an up, as happens when a parent takes over the
        // touch.
        right.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // The short pause lets a move already under way finish before the stopped position is
        // read.
        Thread.sleep(150);
        float stopped = label.getDrawingLayer().getX();
        Thread.sleep(400);
        // No movement over the next 400 ms shows the repeats ended with the cancel.
        assertEquals(stopped, label.getDrawingLayer().getX(), 0.001f);
    }

    @Test
    public void orderPageMovesTheLayerDown() throws Exception {
        DrawingLabel first = addTextLayer(activity, "新年");
        DrawingLabel second = addTextLayer(activity, "快乐");
        // The same list is read after the move without fetching it again, so the manager reorders
        // this list in place.
        List<Layer> layers = activity.getDrawingView().getLayerManager().getLayers3();
        // The second text layer was added above the first, at index 1.
        assertEquals(1, layers.indexOf(second));
        LayerDeepFragment page = openPage(activity, "层级", LayerDeepFragment.class);
        // The down key is found by its view tag; performClick acts at once, so no idle is needed
        // before the check.
        page.getView().findViewWithTag("down").performClick();
        // Moving down swaps the two layers.
        assertEquals(0, layers.indexOf(second));
        assertEquals(1, layers.indexOf(first));
    }

    /** 更换背景 lists the background's entries; its colour page fills the canvas background. */
    @Test
    public void backgroundMenuListsItsEntriesAndSetsTheColour() throws Exception {
        tapMenuEntry(activity, "更换背景");
        // The 更换背景 entry switches the presenter to background mode, which sets the menu's entries.
        assertEquals(DrawingMenuController.MODE_BACKGROUND, activity.presenter.mode);
        List<String> entries = menuEntries();
        // The assertion message prints the entries, so a failure shows what the menu held.
        assertTrue(entries.toString(), entries.contains("背景图") && entries.contains("背景色"));

        ColorSelectMenuFragment page = openPage(activity, "背景色", ColorSelectMenuFragment.class);
        CustomRecyclerView grid = page.getView().findViewById(R.id.recycler);
        // Only laid-out cells are tried; a CommonColorViewHolder whose item has type 1 is taken as
        // a plain colour cell.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            Object item = ((ColorSelectAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(cell));
            if (grid.getChildViewHolder(cell) instanceof ColorSelectAdapter.CommonColorViewHolder
                    && ((ColorSelectAdapter.ColorItem) item).type == 1) {
                // Spaces the cell tap from the page's opening tap so the tap guard lets it
                // through.
                Thread.sleep(600);
                tap(grid, cell);
                idle();
                // The tapped colour becomes the colour of the canvas background's data.
                assertEquals(((ColorSelectAdapter.ColorItem) item).color,
                        activity.getDrawingView().getLayerManager().getBackground2().getData().getBackground());
                return;
            }
        }
        // Reached only when no laid-out cell was a plain colour cell.
        throw new AssertionError("no colour cell shown");
    }

    /** The top bar's 图层 lists each layer as a row whose preview has room to draw. */
    @Test
    public void layerListShowsARowPerLayer() throws Exception {
        addTextLayer(activity, "新年");
        addTextLayer(activity, "快乐");
        Thread.sleep(600);
        activity.findViewById(R.id.id_layer_manage).performClick();
        idle();
        // The presenter keeps the layer-list popup it showed in menuPopup.
        LayerManagerWindow popup = activity.presenter.menuPopup;
        assertTrue(popup.isShowing());
        CustomRecyclerView rows = popup.getContentView().findViewById(R.id.recycler);
        // Exactly two rows for the two added layers, so the list shows no row for any other layer
        // of the new poster.
        assertEquals(2, rows.getChildCount());
        // A preview height above 0 shows that layout gave the preview room to draw.
        assertTrue(rows.getChildAt(0).findViewById(R.id.layer).getHeight() > 0);
    }

    /** 禁用 and 锁定 are two entries of their own: 禁用 disables the layer and then reads 启用. */
    @Test
    public void disableEntryDisablesTheLayer() throws Exception {
        DrawingLabel label = addTextLayer(activity, "新年快乐");
        tapMenuEntry(activity, "禁用");
        // Disabling leaves the layer unlocked, so the two entries act separately.
        assertTrue(label.getData().isDisabled());
        assertFalse(label.getData().isLock());
        List<String> entries = menuEntries();
        // The disable entry now reads 启用, and 锁定 stays in the menu.
        assertTrue(entries.toString(), entries.contains("启用") && entries.contains("锁定") && !entries.contains("禁用"));
    }

    /** The words of the editor's current menu entries. */
    private List<String> menuEntries() {
        List<String> entries = new ArrayList<>();
        // The adapter's data is untyped, so each item is cast to ControlMenuBean to read its
        // words.
        for (Object item : activity.presenter.adapter.getDatas()) {
            entries.add(((ControlMenuBean) item).getText());
        }
        return entries;
    }
}
