/*
 * Drives MemberConfirmDialogFragment under Robolectric from a bare FragmentActivity host, idling
 * the main looper after each show or click so that queued fragment transactions and click handling
 * have run before anything is asserted. One test shows the dialog as the clear-ad offer and checks
 * that submit hands its view id to the listener and removes the dialog. The other checks that the
 * member button, tapped by a signed-out user, starts UserAuthorizeActivity and keeps the dialog
 * attached.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberConfirmDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Runs before each test so that a click guard kept in the process-wide ServiceLocator by
        // an earlier test cannot swallow this test's taps.
        ServiceLocator.clear();
    }

    /**
     * Shown the way the clear-ad offer shows it; submit reports its view id and closes.
     */
    @Test
    public void showsTheOfferAndSubmitReportsIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        // DialogManager.create only supplies the instance; the dialog is not shown until
        // showConfirm on the next line.
        MemberConfirmDialogFragment dialog = DialogManager.getInstance().create(null, MemberConfirmDialogFragment.class);
        // The three string ids set the title, content and submit texts checked below, and the
        // listener records every which value it receives.
        dialog.showConfirm(host.getSupportFragmentManager(), R.string.string_task_clear_ad_title,
                R.string.string_task_clear_ad_hint, R.string.string_go_do_tasks, (d, which) -> clicks.add(which));
        idle();
        Dialog shown = dialog.getDialog();
        assertEquals("免广告任务", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("免广告", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        assertEquals("去做任务", ((TextView) shown.findViewById(R.id.submit)).getText().toString());

        shown.findViewById(R.id.submit).performClick();
        idle();
        // Exactly one callback, carrying the submit view's id as its which argument.
        assertEquals(List.of(R.id.submit), clicks);
        // The dialog is looked up with its class name as tag, so null here means the submit click
        // dismissed it.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(MemberConfirmDialogFragment.class.getName()));
    }

    /**
     * 开通会员 first asks a signed-out user to log in, with the dialog left open.
     */
    @Test
    public void memberButtonAsksASignedOutUserToLogIn() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MemberConfirmDialogFragment dialog = DialogManager.getInstance().create(null, MemberConfirmDialogFragment.class);
        // Zero title and submit ids and a null listener are accepted here because only the member
        // button is exercised.
        dialog.showConfirm(host.getSupportFragmentManager(), 0, R.string.string_task_clear_ad_hint, 0, null);
        idle();
        assertEquals("开通会员", ((TextView) dialog.getDialog().findViewById(R.id.member_add)).getText().toString());
        dialog.getDialog().findViewById(R.id.member_add).performClick();
        idle();
        // The login screen is seen only as the next intent recorded on the host, not as a running
        // activity.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
        // Still found by its tag, so the login redirect leaves the dialog open.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(MemberConfirmDialogFragment.class.getName()));
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, including fragment
        // transactions posted by show and dismiss.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
