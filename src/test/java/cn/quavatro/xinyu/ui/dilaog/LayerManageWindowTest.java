package cn.quavatro.xinyu.ui.dilaog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivityTest;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.LayerPropertyMenuFragment;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LayerManageWindowTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        // a text layer's menu fetches its icon font (at.alicdn.com) from the server replacement
        Server.start();
    }

    /**
     * The board's layer button drops the layer list down; a new board has no layers, only the
     * background row pinned at the foot, which cannot be dragged.
     */
    @Test
    public void layerButtonListsOnlyTheBackgroundOfANewBoard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingBoardActivity.start(host, "", 0L, 720, 1280);
        DrawingBoardActivity activity = Robolectric.buildActivity(DrawingBoardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        activity.findViewById(R.id.id_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof LayerManageWindow);
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list);
        assertEquals(1, list.getCount());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        TextView handle = list.getAdapter().getView(0, null, list).findViewById(R.id.drag_handle);
        assertEquals(false, handle.isEnabled());
    }

    /** A layer row's 属 button opens the board's property menu of that layer, shown with its name. */
    @Test
    public void propertyButtonShowsTheLayersPropertyMenu() throws Exception {
        DrawingBoardActivity activity = DrawingBoardActivityTest.open(720, 720);
        ((DrawingBoard) activity.findViewById(R.id.drawerBoard)).addLayer(TextLayerBean.create("你好"));
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        activity.findViewById(R.id.id_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        Thread.sleep(600);
        list.getChildAt(0).findViewById(R.id.property).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View menu = activity.getSupportFragmentManager().findFragmentByTag(LayerPropertyMenuFragment.class.getSimpleName()).getView();
        assertTrue(menu.isShown());
        assertEquals("图层 :  文字1", ((TextView) menu.findViewById(R.id.name_text)).getText().toString());
    }
}
