/*
 * Shows WenanShareBottomDialogFragment for a WenanBean that carries a line of text, then checks
 * the sheet's title and its six-entry list. It taps the last entry and expects the bean's content
 * on the system clipboard and the sheet gone. The tap reuses ShareBottomDialogFragmentTest.tap, so
 * the entry is hit by real touch events rather than performClick.
 */
package cn.quavatro.xinyu.ui.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.wenan.WenanBean;

@RunWith(RobolectricTestRunner.class)
public class WenanShareBottomDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Resets the click guard held in ServiceLocator, so that taps made by earlier tests do not
        // block this one.
        ServiceLocator.clear();
    }

    /**
     * The sheet offers six targets; any of them first copies the text, then the sheet closes.
     */
    @Test
    public void copiesTheTextAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WenanBean wenan = new WenanBean();
        wenan.setContent("早安，愿你今天顺利");
        WenanShareBottomDialogFragment sheet = DialogManager.getInstance().show(host.getSupportFragmentManager(),
                WenanShareBottomDialogFragment.class, WenanShareBottomDialogFragment.createArguments(wenan));
        idle();
        assertEquals("转发到", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler);
        assertEquals(6, list.getAdapter().getItemCount());

        // The last entry is "more".
        list.scrollToPosition(5);
        // Idling after the scroll lays out the last row, so that it is a child of the list before
        // the tap.
        idle();
        // Once scrolled to the end, the last laid-out child is the sixth entry.
        ShareBottomDialogFragmentTest.tap(list, list.getChildAt(list.getChildCount() - 1));
        idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the bean's content.
        assertEquals("早安，愿你今天顺利", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(WenanShareBottomDialogFragment.class.getName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
