/*
 * Checks TaskMemberDialogFragment's first step. Submit opens ShareBottomDialogFragment, found by
 * its class-name tag, with two targets listed. A failure passed straight to onResult must leave
 * shareCount at 0 and the submit button enabled. onResult is called directly, so no real share or
 * platform is involved.
 */
package cn.quavatro.xinyu.ui.dialog.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class TaskMemberDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the click guard in ServiceLocator so that submit's tap is not blocked.
        ServiceLocator.clear();
    }

    /**
     * The first step is a share: submit opens the share sheet with WeChat and QQ, and a failed share counts nothing.
     */
    @Test
    public void submitAsksForAShareFirst() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskMemberDialogFragment dialog = new TaskMemberDialogFragment();
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        assertEquals("领会员任务", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

        dialog.submitButton.performClick();
        idle();
        // The share sheet is a separate fragment in the same manager and is found by its own tag.
        ShareBottomDialogFragment share = (ShareBottomDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(ShareBottomDialogFragment.class.getName());
        RecyclerView grid = share.getDialog().findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Called with the (code, reason, result) shape that the share listener uses, as a failed
        // share would report it.
        dialog.onResult(SocialManager.Callback.CODE_FAILURE, "分享失败", null);
        assertEquals(0, dialog.shareCount);
        assertTrue(dialog.submitButton.isEnabled());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
