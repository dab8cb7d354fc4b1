/*
 * Robolectric tests of the tips dialog's callback. showTips takes a title, a body, a button text
 * and a Boolean consumer. The first test checks all three texts and that tapping submit answers
 * true exactly once. The second passes a null button text and checks that cancelling answers
 * false. Answers are collected in a list, so a duplicate report would show up as an extra entry.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
public class TipsDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void showsTheTipAndSubmitAnswersTrueOnce() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        TipsDialogFragment tips = new TipsDialogFragment();
        // answers::add is the consumer, so each answer the dialog gives is appended in order.
        tips.showTips(host.getSupportFragmentManager(), "提示", "请选择一张照片", "我知道了", answers::add);
        idle();
        Dialog dialog = tips.getDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("请选择一张照片", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertEquals("我知道了", ((TextView) dialog.findViewById(R.id.submit)).getText().toString());

        dialog.findViewById(R.id.submit).performClick();
        idle();
        // A single true means the dismissal that follows the tap did not add a false.
        assertEquals(List.of(true), answers);
    }

    /**
     * Closing the sheet any other way answers false.
     */
    @Test
    public void cancelAnswersFalse() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        TipsDialogFragment tips = new TipsDialogFragment();
        // The button text is null here; this test relies only on the cancel path, not on what the
        // button shows.
        tips.showTips(host.getSupportFragmentManager(), "提示", "内容", null, answers::add);
        idle();
        tips.getDialog().cancel();
        idle();
        assertEquals(List.of(false), answers);
    }

    /**
     * This flushes the main looper so that show and dismiss transactions and their callbacks have
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
