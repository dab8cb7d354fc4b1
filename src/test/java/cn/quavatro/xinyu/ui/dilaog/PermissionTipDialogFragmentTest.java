/*
 * Shows PermissionTipDialogFragment through its static show and finds it by the tag
 * permission_tip_dialog. The tip's text must be a Spanned carrying exactly two ClickableSpans, the
 * first covering 《用户协议》 and the second 《隐私政策》. Pressing btn must call back true once and remove
 * the dialog.
 */
package cn.quavatro.xinyu.ui.dilaog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionTipDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the click guard in ServiceLocator so that the button tap goes through.
        ServiceLocator.clear();
    }

    /**
     * The tip links the two agreements by name; its button answers true and closes it.
     */
    @Test
    public void linksBothAgreementsAndTheButtonAgrees() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        PermissionTipDialogFragment.show(host, answers::add);
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("permission_tip_dialog");
        TextView text = dialog.getDialog().findViewById(R.id.text);
        // This cast fails if the text is plain, so the links must be set as spans.
        Spanned content = (Spanned) text.getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Each link's text is cut from its span's start to its span's end; the test relies on
        // getSpans returning the two spans in this order.
        assertEquals("《用户协议》", content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", content.subSequence(content.getSpanStart(links[1]), content.getSpanEnd(links[1])).toString());

        dialog.getDialog().findViewById(R.id.btn).performClick();
        idle();
        // A single true answer, with no repeat.
        assertEquals(List.of(true), answers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("permission_tip_dialog"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
