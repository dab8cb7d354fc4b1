package cn.quavatro.xinyu.ui.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawing.edit.DrawingMenuController;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class DrawingEditerActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void newPosterOfSizeShowsPageAndMenuBar() throws Exception {
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), PosterSource.source_by_size(1080, 1920)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        waitFor(() -> activity.drawingData != null && activity.loadSubscriber == null);

        assertFalse(activity.isFinishing());
        assertEquals(1080, activity.getDrawingView().getLayerManager().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuLayout).getVisibility());
        CustomRecyclerView menu = activity.findViewById(R.id.id_drawing_menu_recycler);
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
        add.performClick();
        assertEquals(DrawingMenuController.MODE_ADD_LAYER, activity.presenter.mode);
        Thread.sleep(600);
        add.performClick();
        assertEquals(DrawingMenuController.MODE_COMMON, activity.presenter.mode);
    }

    @Test
    public void withoutSourceClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingEditerActivity.class);
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTemplateTheServerDoesNotHoldEndsInTheErrorPage() throws Exception {
        Server.start();
        Intent intent = DrawingEditerActivity.Builder
                .create(RuntimeEnvironment.getApplication(), new PosterSource("tid", 9999)).build();
        DrawingEditerActivity activity = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        waitFor(() -> "error".equals(activity.statusLayout.status()));

        assertEquals("error", activity.statusLayout.status());
        assertEquals(null, activity.drawingData);
        assertTrue(activity.getDrawingView().getLayerManager().layers.isEmpty());
    }

    /** Runs the main looper until the editor's background loads have delivered. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
