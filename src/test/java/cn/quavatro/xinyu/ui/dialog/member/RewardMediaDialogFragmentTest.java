/*
 * Checks RewardMediaDialogFragment when no rewarded ad can be loaded in the test environment. The
 * sheet shows the title and text passed to withTitleAndText plus its fixed action and member
 * labels. A tap on the action must leave the sheet open and enabled without ever calling the
 * Boolean callback. The main looper is idled after each step.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
public class RewardMediaDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the shared ServiceLocator so that a click guard left by another test does not
        // block this test's tap.
        ServiceLocator.clear();
    }

    /**
     * With no ad to be had, asking for one leaves the sheet open with its button usable again and no reward.
     */
    @Test
    public void noAdLeavesTheSheetOpenWithoutReward() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // withTitleAndText returns the same fragment, so the texts are set before the sheet is
        // shown.
        RewardMediaDialogFragment sheet = new RewardMediaDialogFragment().withTitleAndText("解锁素材", "看一段视频即可使用");
        sheet.showWithCallback(host.getSupportFragmentManager(), answers::add);
        idle();
        assertEquals("解锁素材", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        assertEquals("看一段视频即可使用", ((TextView) sheet.getDialog().findViewById(R.id.text)).getText().toString());
        // actionView is read straight off the fragment, so the field must stay visible to this
        // package.
        assertEquals("使用", sheet.actionView.getText().toString());
        assertEquals("开通会员", ((TextView) sheet.getDialog().findViewById(R.id.member_add)).getText().toString());

        sheet.actionView.performClick();
        idle();
        // The failed ad request gives the button back, enabled and labelled 使用 again.
        assertTrue(sheet.actionView.isEnabled());
        assertEquals("使用", sheet.actionView.getText().toString());
        // An empty answers list shows that no reward, true or false, was reported.
        assertEquals(List.of(), answers);
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(RewardMediaDialogFragment.class.getName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
