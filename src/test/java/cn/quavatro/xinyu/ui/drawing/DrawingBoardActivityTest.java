/*
 * Drives DrawingBoardActivity end to end under Robolectric. open starts it from a plain host
 * Activity as the design page does, builds it from the recorded intent and idles the main looper;
 * every test here begins with it, and LayerManageWindowTest reuses it. The tests cover a new
 * board, back on an empty board, JPEG export, the alpha, align and filter menus, the add menu's
 * back stack, the first-run guide, and a draft saved to AppDatabase and reopened by its key.
 * Before each test, ServiceLocator is cleared and the local Server is started. Steps that end off
 * the click wait through waitFor, with the looper idled inside the condition.
 */
package cn.quavatro.xinyu.ui.drawing;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.quavatro.base.utills.StorageUtils;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.db.AppDatabase;
import cn.quavatro.xinyu.module.fragment.dialog.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dilaog.common.SaveShareDialogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class DrawingBoardActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        // a text layer's menu fetches its icon font (at.alicdn.com) from the server replacement
        Server.start();
    }

    /**
     * A board opened from a width and height must report isInitDrawingBoard and isEmpty straight
     * after open.
     */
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

        // isFinishing is checked without idling the looper, so on an empty board the finish has to
        // happen inside the click itself, with no prompt shown first.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** 导出 writes the board as a JPEG among the app's pictures and offers it in the save/share dialog. */
    @Test
    public void exportWritesAPictureAndOffersIt() throws Exception {
        DrawingBoardActivity activity = open(400, 300);
        // The directory is resolved before the export, so the listing below looks where the export
        // writes.
        File pictures = StorageUtils.getFilesDirectory(activity.getApplicationContext(), Environment.DIRECTORY_PICTURES);

        activity.findViewById(R.id.id_export).performClick();
        // The condition idles the main looper each time it is tested, so posted work runs; waiting
        // ends once SaveShareDialogFragment is attached.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.getSupportFragmentManager().findFragmentByTag(SaveShareDialogFragment.class.getSimpleName()) != null;
        });

        // Only files named with the IMG_ prefix and the .jpg suffix count; exactly one, with
        // content, must exist.
        File[] written = pictures.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, written.length);
        assertTrue(written[0].length() > 0);
    }

    /** 透明度 of a selected layer opens the titled seekbar menu, starting at the layer's alpha. */
    @Test
    public void alphaOpensTheSeekbarMenuOfTheSelectedLayer() throws Exception {
        DrawingBoardActivity activity = open(720, 720);
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);
        // The test treats the added text layer as the selected layer that 透明度 acts on.
        board.addLayer(TextLayerBean.create("你好"));
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        activity.findViewById(R.id.id_alpha).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // bottomContainer holds whichever menu fragment is currently shown at the bottom.
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.bottomContainer);
        assertTrue(menu instanceof SeekbarMenuFragment);
        // The seekbar menu's title must name the setting it changes.
        assertEquals("图层不透明度", ((TextView) menu.getView().findViewById(R.id.title)).getText().toString());
    }

    /** A selected text layer's menu and its 对齐 menu say what each of their buttons does. */
    @Test
    public void textLayerMenusNameTheirButtons() throws Exception {
        DrawingBoardActivity activity = open(720, 720);
        ((DrawingBoard) activity.findViewById(R.id.drawerBoard)).addLayer(TextLayerBean.create("你好"));
        shadowOf(Looper.getMainLooper()).idle();
        // The align button belongs to the text layer menu that is on screen after the layer is
        // added.
        TextView align = activity.findViewById(R.id.menu_layer_text_update_align);
        assertEquals("对齐", align.getText().toString());

        Thread.sleep(600);
        align.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening 对齐 shows its own buttons, such as 左对齐.
        assertEquals("左对齐", ((TextView) activity.findViewById(R.id.menu_layer_text_align_left)).getText().toString());
    }

    /** 保存并退出 keeps the board as a draft; opening the draft by its key brings its layers back. */
    @Test
    public void aSavedDraftOpensAgainByItsKey() throws Exception {
        DrawingBoardActivity activity = open(720, 720);
        ((DrawingBoard) activity.findViewById(R.id.drawerBoard)).addLayer(TextLayerBean.create("你好"));
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the newest back-stack entry before the back tap, so that the back tap is answered
        // by the save prompt checked below.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is found by its simple class name; its submit is the 保存并退出 choice.
        ConfirmDialogFragment prompt = (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getSimpleName());
        prompt.getView().findViewById(R.id.submit).performClick();
        // Saving ends off the click; waiting stops once the activity is finishing.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.isFinishing();
        });

        // The saved draft's key is read from the first row that query_edit_history returns.
        String key = AppDatabase.get().query_edit_history(0, 0, 20).get(0).getKey();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Zero width and height with a real key, so the board's size must come from the draft,
        // which the 720 width below confirms.
        DrawingBoardActivity.start(host, key, 0L, 0, 0);
        DrawingBoardActivity draft = Robolectric.buildActivity(DrawingBoardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingBoard board = draft.findViewById(R.id.drawerBoard);
        // The one text layer added before saving comes back.
        assertEquals(1, board.getLayers().size());
        assertEquals(720, board.save().getWidth());
        // Closes the database opened through AppDatabase.get; it is reached only if the assertions
        // above pass.
        AppDatabase.exit();
    }

    /** A first board's guide goes through its six steps, one tap each, and then leaves the board. */
    @Test
    public void theFirstBoardsGuideRunsThroughItsSteps() {
        DrawingBoardActivity activity = open(720, 720);
        // The guide puts its mask on top of the decor view, and the activity's content stays the
        // decor's first child.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int step = 0; step < 6; step++) {
            // At each of the six steps, the topmost decor child must be the guide's mask.
            View mask = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(mask.getClass().getName().endsWith("Guide$MaskView"));
            // A press and a release at (5, 5), with times 0 and 10, count as one tap on the mask.
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the sixth tap ends the guide, only the content is left.
        assertEquals(1, decor.getChildCount());
    }

    /** 滤镜 of an image layer lists its filters side by side; the one tapped is set on the layer. */
    @Test
    public void aFilterTappedIsSetOnTheImageLayer() throws Exception {
        DrawingBoardActivity activity = open(720, 720);
        // A real 60 by 40 PNG file gives the image layer something to load.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);
        // The width 300 and a CropBean pointing at the file's URI are passed through as given.
        board.addLayer(ImageLayerBean.create(300, new CropBean(Uri.fromFile(picture).toString())));
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        // menu_layer_btn_4 of the image layer menu opens the filter list in bottomContainer.
        activity.findViewById(R.id.menu_layer_btn_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.bottomContainer).getView().findViewById(R.id.recyclerView);
        Thread.sleep(600);
        // The second row is tapped; it must put the grayscale key into the layer's filter map,
        // which is read back through getFiltes.
        tap(list, list.getChildAt(1));

        assertTrue(((ImageLayerBean) board.getLayers().get(0).getData()).getFiltes().containsKey("grayscale"));
    }

    /** 添加 opens the board's add menu; tapped again while that menu is open, it closes every menu. */
    @Test
    public void addButtonOpensAndClosesTheAddMenu() throws Exception {
        DrawingBoardActivity activity = open(720, 720);

        activity.findViewById(R.id.floatMenuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One back-stack entry means the add menu is open.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Thread.sleep(600);
        // The second click on the same button comes 600 ms of real time after the first.
        activity.findViewById(R.id.floatMenuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No entries are left, so every menu was popped.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Opens a new board the way the design page does. */
    public static DrawingBoardActivity open(int w, int h) {
        // The plain host Activity exists only to record the start intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty key, with the given w and h, asks for a new board of that size.
        DrawingBoardActivity.start(host, "", 0L, w, h);
        DrawingBoardActivity activity = Robolectric.buildActivity(DrawingBoardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Idles so that work posted during setup has run before the caller uses the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
