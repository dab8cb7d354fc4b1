/*
 * Robolectric test of the login agreement sheet. showWithCallback must return true and show text
 * with two clickable spans, one per agreement. One list collects the answers of both sheets in
 * order, so agreeing on the first and cancelling the second must leave exactly true, then false.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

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
public class LoginAgreementDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * The sheet links both agreements; agreeing answers true once, closing it otherwise answers false.
     */
    @Test
    public void showsBothAgreementsAndAnswersTheConsent() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        LoginAgreementDialogFragment sheet = new LoginAgreementDialogFragment();
        // showWithCallback is expected to return true when the sheet is shown on a fresh host.
        assertTrue(sheet.showWithCallback(host.getSupportFragmentManager(), answers::add));
        idle();
        TextView text = sheet.getDialog().findViewById(R.id.text);
        assertEquals("登录即同意《用户协议》 及 《隐私协议》", text.getText().toString());
        // getSpans over the whole text counts ClickableSpan instances, and two means that both
        // agreement titles are linked.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);

        sheet.getDialog().findViewById(R.id.submit).performClick();
        idle();
        assertEquals(List.of(true), answers);

        // A new instance is needed because the first one closed after agreeing.
        LoginAgreementDialogFragment again = new LoginAgreementDialogFragment();
        again.showWithCallback(host.getSupportFragmentManager(), answers::add);
        idle();
        again.getDialog().cancel();
        idle();
        // The first answer stays in the list, so this also checks that cancelling adds one false
        // and no second true.
        assertEquals(List.of(true, false), answers);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
