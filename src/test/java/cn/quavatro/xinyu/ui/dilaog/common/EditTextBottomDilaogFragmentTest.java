/*
 * Walks a new 720 by 1280 board through its add menu's 文字 entry to EditTextBottomDilaogFragment.
 * The test checks the sheet's title and hint, types text, submits, and expects the sheet gone and
 * the board holding one more layer than before. The setup also starts the local Server before any
 * activity is built.
 */
package cn.quavatro.xinyu.ui.dilaog.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class EditTextBottomDilaogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        // the text layer's menu fetches its icon font (at.alicdn.com) from the server replacement
        Server.start();
    }

    /** The board's add-layer menu "文字" entry asks for the words; submit adds them as a layer. */
    @Test
    public void addTextFromBoardMenuAddsALayer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on the host; the activity is built from
        // getNextStartedActivity below, and the empty key opens a new board of the given size.
        DrawingBoardActivity.start(host, "", 0L, 720, 1280);
        DrawingBoardActivity activity = Robolectric.buildActivity(DrawingBoardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        DrawingBoard board = activity.findViewById(R.id.drawerBoard);
        // Counted before the action, so the check holds however many layers a new board starts
        // with.
        int layers = board.getLayers().size();

        // floatMenuButton opens the add menu that holds the 文字 entry.
        activity.findViewById(R.id.floatMenuButton).performClick();
        idle();
        TextView entry = activity.findViewById(R.id.menu_layer_board_add_text);
        assertEquals("文字", entry.getText().toString());
        entry.performClick();
        idle();

        // The sheet is tagged with its simple class name.
        EditTextBottomDilaogFragment sheet = (EditTextBottomDilaogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getSimpleName());
        assertEquals("添加文字", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        EditText edit = sheet.getDialog().findViewById(R.id.editText);
        assertEquals("请输入文字内容", edit.getHint().toString());
        edit.setText("新年快乐");
        sheet.getDialog().findViewById(R.id.submit).performClick();
        idle();

        // Submitting closes the sheet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EditTextBottomDilaogFragment.class.getSimpleName()));
        // Exactly one layer was added by the submit.
        assertEquals(layers + 1, board.getLayers().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
