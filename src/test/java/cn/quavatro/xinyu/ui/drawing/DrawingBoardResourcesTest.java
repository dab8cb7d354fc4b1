package cn.quavatro.xinyu.ui.drawing;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import app.manager.ServiceLocator;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.impl.ShapeLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.layer.impl.ShapeLayer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.font.FontManager;
import cn.quavatro.xinyu.ui.dilaog.common.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ItemSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.LayerSelectAddMenuFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import server.Data;
import server.Server;

/** The drawing board's shapes and upload, through the replacement of the app's servers. */
@RunWith(RobolectricTestRunner.class)
public class DrawingBoardResourcesTest {

    @Before
    public void server() {
        ServiceLocator.clear();
        Server.start();
    }

    /** The board's add menu lists the served shapes; the one tapped is added as a shape layer of its SVG. */
    @Test
    public void shapeChosenOnTheBoardIsAdded() throws Exception {
        DrawingBoardActivity activity = DrawingBoardActivityTest.open(720, 720);
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);

        activity.findViewById(R.id.floatMenuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600);
        activity.findViewById(R.id.menu_layer_board_add_shape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LayerSelectAddMenuFragment menu = (LayerSelectAddMenuFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LayerSelectAddMenuFragment.class.getSimpleName());
        assertNotNull(menu);
        RecyclerView list = menu.getView().findViewById(R.id.recyclerView);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 3;
        });
        assertEquals(3, list.getChildCount());
        Thread.sleep(600);
        tap(list, list.getChildAt(0));
        waitFor(() -> !board.isEmpty());

        assertEquals(1, board.getLayers().size());
        ShapeLayerBean shape = (ShapeLayerBean) board.getLayers().get(0).getData();
        assertEquals("arrow", shape.getKey());
        // the layer draws the served SVG (static.example/shape/arrow.svg): one green path
        ShapeLayer layer = (ShapeLayer) board.getLayers().get(0);
        waitFor(() -> layer.getPathColors() != null && !layer.getPathColors().isEmpty());
        assertEquals(Integer.valueOf(0xFF2E9E5B), layer.getPathColors().get(0));
    }

    /** 字体 of a text layer lists the served fonts; the one tapped is downloaded and set on the layer. */
    @Test
    public void fontChosenForATextLayerIsLoaded() throws Exception {
        DrawingBoardActivity activity = DrawingBoardActivityTest.open(720, 720);
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);
        board.addLayer(TextLayerBean.create("你好"));
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        activity.findViewById(R.id.menu_layer_text_update_font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(ItemSelectMenuFragment.class.getSimpleName())
                .getView().findViewById(R.id.recyclerView);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 2;
        });
        Thread.sleep(600);
        tap(list, list.getChildAt(1));
        TextLayerBean text = (TextLayerBean) board.getLayers().get(0).getData();
        waitFor(() -> text.getFont() != null && text.getFont().isLoad());

        assertEquals("dejavu-serif", text.getFont().getKey());
        assertTrue(text.getFont().isLoad());
    }

    /** 文字 on the add menu adds a text layer; its menu sets the icon font it downloads (at.alicdn.com) on the 字体 label. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textLayerMenuLoadsItsIconFont() throws Exception {
        FontManager.exit();
        DrawingBoardActivity activity = DrawingBoardActivityTest.open(720, 720);
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);

        activity.findViewById(R.id.floatMenuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.menu_layer_board_add_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditTextBottomDilaogFragment sheet = (EditTextBottomDilaogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getSimpleName());
        ((EditText) sheet.getDialog().findViewById(R.id.editText)).setText("新年快乐");
        sheet.getDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> FontManager.getFonts().get("font_type") != null);

        assertEquals(1, board.getLayers().size());
        // the served TTF (a copy of DejaVu Sans) is a real typeface, not the default a failed load falls back to
        TextView font = activity.findViewById(R.id.menu_layer_text_update_font);
        assertSame(FontManager.getFonts().get("font_type"), font.getTypeface());
        assertNotSame(Typeface.DEFAULT, font.getTypeface());
    }

    /** 上传 posts the signed-in user's board and then its cover, which the server keeps under cover/. */
    @Test
    public void uploadPostsTheBoardAndItsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserAuthorizeActivityTest.signIn(app);
        DrawingBoardActivity activity = DrawingBoardActivityTest.open(720, 720);
        Path covers = Data.store().resolve("upload/picture/cover");

        activity.findViewById(R.id.id_upload).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try (Stream<Path> files = Files.walk(covers)) {
                return files.anyMatch(file -> file.toString().endsWith(".jpg"));
            } catch (Exception e) {
                return false;
            }
        });

        // The cover goes up only once the server took the board (code 0), keyed by the board's id.
        try (Stream<Path> files = Files.walk(covers)) {
            assertEquals(1, files.filter(file -> file.toString().endsWith(".jpg")).count());
        }
    }
}
