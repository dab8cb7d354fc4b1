/*
 * Drives the poster editor under Robolectric from several ways of opening it: a blank page of a
 * given size, a stored work, a contribution or template fetched from the test server, the
 * crash-restore cache, and an intent with no source. Tests build the activity from an intent and
 * then poll with waitFor until drawingData is set and loadSubscriber is cleared, so layers and
 * menus are only checked after the load has delivered. Taps are spaced by 600 ms sleeps because
 * the tap guard counts real time. The tests that store works through the UserDataHelper singleton
 * release it at their end.
 */
package cn.quavatro.xinyu.ui.drawing;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import app.config2.UserDataHelper;
import app.drawing.callback.DialogTextCallback;
import app.drawing.design.Design;
import app.editor.group.GroupLayer;
import app.text.TextElement;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cache.DrawingCache;

import app.drawing.edit.DrawingMenuController;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import server.Server;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class DrawingEditerActivityTest {

    /**
     * Only the guard is reset here; the tests that load from the server call Server.start
     * themselves.
     */
    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void newPosterOfSizeShowsPageAndMenuBar() throws Exception {
        // The size source asks for a blank 1080 by 1920 page, and the Builder turns it into the
        // editor's launch intent.
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_size(1080, 1920)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // Both conditions must hold: drawingData alone can be set while the load is still pending,
        // and checking layers earlier would see an empty editor.
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);

        assertFalse(activity.isFinishing());
        // The layer manager's width is the 1080 asked for in the source, so the page was built
        // from it.
        assertEquals(1080, activity.getDrawingView().getLayerManager().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuLayout).getVisibility());
        CustomRecyclerView menu = activity.findViewById(R.id.id_drawing_menu_recycler);
        // A non-empty adapter shows the bottom menu was filled for the common mode.
        assertTrue(menu.getAdapter().getItemCount() > 0);
        assertEquals(activity.getString(R.string.string_export), ((TextView) activity.findViewById(R.id.id_export)).getText().toString());
    }

    @Test
    public void addButtonTogglesAddLayerMenu() throws Exception {
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_size(800, 800)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);

        View add = activity.findViewById(R.id.id_drawing_btn_add_layer);
        // The app-wide ClickGuard drops a tap within 500 ms of any earlier one.
        Thread.sleep(600);
        // The first tap switches the presenter to the add-layer mode.
        add.performClick();
        assertEquals(DrawingMenuController.MODE_ADD_LAYER, activity.presenter.mode);
        Thread.sleep(600);
        // A second tap on the same button returns to the common mode, so the button toggles rather
        // than only opening.
        add.performClick();
        assertEquals(DrawingMenuController.MODE_COMMON, activity.presenter.mode);
    }

    @Test
    public void leavingAnUnchangedWorkKeepsNothingNew() throws Exception {
        // A work is stored first so that openWork can open it by the id returned here.
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, null, "m1", new Design("n", 1080, 1080), false, false, 0);
        DrawingEditerActivity activity = openWork(id);

        Thread.sleep(600);
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // No confirm dialog under its class-name tag means an unchanged work is left without
        // asking to save.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName()));
        // The query with 1 still finds one work and the query with 0 finds none, so leaving wrote
        // no extra work.
        assertEquals(1, UserDataHelper.getInstance().getWorks(1, null, 20, 0).size());
        assertEquals(0, UserDataHelper.getInstance().getWorks(0, null, 20, 0).size());
        UserDataHelper.release();
    }

    /**
     * A changed work asks to save the change; saving keeps it in the same work.
     */
    @Test
    public void aChangedWorkIsSavedInPlace() throws Exception {
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, null, "m1", new Design("n", 1080, 1080), false, false, 0);
        DrawingEditerActivity activity = openWork(id);
        // onResult adds a text layer holding the given text to the page, which makes the work
        // count as changed.
        new DialogTextCallback(activity.getDrawingView()).onResult("你好");

        Thread.sleep(600);
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is found by its class name as the fragment tag, and its content text must be
        // the save-change message.
        ConfirmDialogFragment prompt = (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
        assertEquals(activity.getString(R.string.string_drawing_save_change_tip_msg), ((TextView) prompt.getView().findViewById(R.id.content)).getText().toString());
        // Confirming saves the change; the activity finishes only after that save, hence the poll
        // below.
        prompt.getView().findViewById(R.id.submit).performClick();
        waitFor(activity::isFinishing);

        // parseResult reads the result intent the editor set; the same id, with the count of one
        // work, shows the save updated the work instead of adding one.
        PosterWorksBean result = new DrawingEditerActivity.WorksContact().parseResult(0, shadowOf(activity).getResultIntent());
        assertEquals(id, result.getWorks_id());
        assertEquals(1, UserDataHelper.getInstance().getWorks(1, null, 20, 0).size());
        // The stored data now holds the added text, so the save wrote the changed drawing.
        assertTrue(UserDataHelper.getInstance().getWork(id, true).getData().contains("你好"));
        UserDataHelper.release();
    }

    /** A change saved while editing goes on, as by 保存作品, is not asked about again on leaving. */
    @Test
    public void aChangeSavedWhileEditingIsNotAskedAboutOnLeaving() throws Exception {
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, null, "m1", new Design("n", 1080, 1080), false, false, 0);
        DrawingEditerActivity activity = openWork(id);
        new DialogTextCallback(activity.getDrawingView()).onResult("你好");
        // The wait below shows that this call stores the current drawing into the work while the
        // editor stays open.
        activity.setToolbarVisible(true, false);
        waitFor(() -> UserDataHelper.getInstance().getWork(id, true).getData().contains("你好"));

        Thread.sleep(600);
        // Tasks the save posted to the main thread run before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the stored drawing matching the page, back finishes without a confirm dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName()));
        assertTrue(activity.isFinishing());
        UserDataHelper.release();
    }

    /** 删除 of the selected layer asks first; confirming takes the layer off the page. */
    @Test
    public void deleteConfirmedRemovesTheSelectedLayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        new DialogTextCallback(activity.getDrawingView()).onResult("你好");
        shadowOf(Looper.getMainLooper()).idle();
        // One layer before deleting makes the empty check at the end meaningful.
        assertEquals(1, activity.getDrawingView().getLayerManager().layers.size());

        Thread.sleep(600);
        activity.findViewById(R.id.id_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by type among all fragments rather than by tag.
        ConfirmDialogFragment prompt = (ConfirmDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialogFragment).findFirst().get();
        prompt.getView().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getDrawingView().getLayerManager().layers.isEmpty());
    }

    /** 复制 of a selected group copies each child as what it is: a text stays a text. */
    @Test
    public void aCopiedGroupKeepsItsTexts() throws Exception {
        Design design = new Design("n", 1080, 1080);
        // The design holds one group whose only child is a text element.
        design.getLayers().add(new GroupLayer(java.util.Collections.singletonList(TextElement.create(1080, 1080, 40, "你好"))));
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, null, "m1", design, false, false, 0);
        DrawingEditerActivity activity = openWork(id);
        // Selecting the group makes the copy button act on it.
        activity.presenter.getDrawingContainer().selectLayer(activity.getDrawingView().getLayerManager().layers.get(0));

        Thread.sleep(600);
        activity.findViewById(R.id.id_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The copy is added after the original, at index 1; the cast of its child fails the test
        // if copying turned the text into another kind of layer.
        GroupLayer copy = (GroupLayer) activity.getDrawingView().getLayerManager().layers.get(1).getData();
        assertEquals("你好", ((TextElement) copy.getLayers().get(0)).getVal());
        UserDataHelper.release();
    }

    /** A text layer's menu shows its colour entries in cells of a cell's size, and the canvas keeps its room. */
    @Test
    public void aTextLayersColourEntryIsACell() throws Exception {
        DrawingEditerActivity activity = openEditor();
        new DialogTextCallback(activity.getDrawingView()).onResult("你好");
        // Running the looper 700 ms ahead lets delayed menu changes and layout run before sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        CustomRecyclerView menu = activity.findViewById(R.id.id_drawing_menu_recycler);
        View cell = null;
        // The loop keeps the last child that holds a colour view; if none does, cell stays null
        // and the width check fails.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).findViewById(R.id.color) != null) cell = menu.getChildAt(i);
        }
        // The cell must be narrower than a quarter of the menu, e.g. under 100 px for a 400 px
        // wide menu.
        assertTrue(cell.getWidth() < menu.getWidth() / 4);
        // A status area more than twice the menu's height shows the menu did not take the canvas's
        // room.
        assertTrue(activity.findViewById(R.id.statusLayout).getHeight() > 2 * menu.getHeight());
    }

    /** A drawing kept when the editor went to the background opens again, restored, after a crash. */
    @Test
    public void aDrawingKeptInTheBackgroundIsRestored() throws Exception {
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_size(800, 800)).build();
        // The controller is kept so the lifecycle can be driven step by step below.
        ActivityController<DrawingEditerActivity> editor = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup();
        waitFor(() -> editor.get().drawingData != null && editor.get().loadSubscriber == null);
        new DialogTextCallback(editor.get().getDrawingView()).onResult("你好");
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing, saving state and stopping sends the editor to the background, after which the
        // drawing is expected in DrawingCache.
        editor.pause().saveInstanceState(new Bundle()).stop();

        Intent restore = DrawingEditerActivity.Builder.create(RuntimeEnvironment.getApplication(),
                PosterSource.source_by_exception().setParam(DrawingCache.TAG)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, restore).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // One layer and the 800 width show both the added text and the page size came back.
        assertEquals(1, activity.getDrawingView().getLayerManager().layers.size());
        assertEquals(800, activity.getDrawingView().getLayerManager().getWidth());
    }

    /**
     * Opens a stored work through WorksContact's intent with a works source, then waits for its
     * load to deliver.
     */
    private static DrawingEditerActivity openWork(long id) throws InterruptedException {
        Intent intent = new DrawingEditerActivity.WorksContact().createIntent(RuntimeEnvironment.getApplication(), new PosterSource("works", id));
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);
        return activity;
    }

    @Test
    public void withoutSourceClosesAtOnce() {
        // The intent carries no PosterSource at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingEditerActivity.class);
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // Without a source the editor finishes during setup, with no wait needed.
        assertTrue(activity.isFinishing());
    }

    /** A contribution opens from the ZIP of its drawing that the server gives, unpacked. */
    @Test
    public void aContributionOpensWithTheLayersOfItsZip() throws Exception {
        // The server must run before the editor asks it for contribution 7001.
        Server.start();
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_contribute(7001)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);

        assertEquals("contribute", activity.drawingData.getSource_type());
        // The cid param is 6001, not the 7001 requested, so it comes from the loaded data.
        assertEquals("6001", activity.drawingData.getParams().get("cid"));
        // Height 1440 and three layers come from the drawing unpacked from the ZIP.
        assertEquals(1440, activity.getDrawingView().getLayerManager().getHeight());
        assertEquals(3, activity.getDrawingView().getLayerManager().layers.size());
    }

    @Test
    public void aTemplateTheServerDoesNotHoldEndsInTheErrorPage() throws Exception {
        Server.start();
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), new PosterSource("tid", 9999)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // This waits on the error status because drawingData stays null and the usual load
        // condition would never hold.
        waitFor(() -> "error".equals(activity.statusLayout.status()));

        assertEquals("error", activity.statusLayout.status());
        // A failed load leaves no drawing data and no layers on the page.
        assertEquals(null, activity.drawingData);
        assertTrue(activity.getDrawingView().getLayerManager().layers.isEmpty());
    }

    /** Runs the main looper until the editor's background loads have delivered. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 10 s of real time, running main-thread tasks between
        // checks; at the timeout it returns quietly, so the assertion after it reports the
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
