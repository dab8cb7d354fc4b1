/*
 * Robolectric tests of the privacy settings page, reached as a user reaches it. The settings page
 * is opened through FragmentLauncher, its privacy entry is clicked, and the current fragment of
 * CommonActivity is taken. One test checks the rows, toggles the status switch with a real touch
 * and reads the stored choice back on a second open. The other confirms revoking consent and
 * checks that open screens finish. ClickGuard is fetched from ServiceLocator and released before
 * each simulated tap, so a guard window left by an earlier tap can't swallow the next one.
 */
package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import resource.ClickGuard;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Emptying the instances map means no ClickGuard or other instance held by ServiceLocator
        // carries over from an earlier test's taps.
        ServiceLocator.instances.clear();
    }

    private PrivacySettingPageFragment openPrivacyPage() {
        // Opened as a user does, later than the tap guard's window after any earlier tap.
        ServiceLocator.get(ClickGuard.class).release(null);
        FragmentLauncher.openSettingPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A click on the privacy entry; the second idle lets any posted fragment change finish
        // before the title is checked.
        activity.findViewById(R.id.id_privacy_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("隐私设置", activity.titleView.getText().toString());
        return (PrivacySettingPageFragment) activity.getCurrentFragment();
    }

    /**
     * The status switch, under its own title, turned off by a tap on it: the choice is stored, and the
     * page opened again reads it back.
     */
    @Test
    public void privacyPageListsItsRowsAndKeepsTheStatusSwitch() {
        PrivacySettingPageFragment page = openPrivacyPage();
        // Eight rows: 0 is 应用权限, 4 opens the permissions page, 6 is the switch row and 7 is the
        // revoke row.
        assertEquals(8, page.adapter.getItemCount());
        assertEquals("应用权限", ((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(0)).title.toString());
        // The status row is a CheckedActionItem, unlike the CommonActionItem rows around it, so
        // the cast also pins its type.
        CommonSettingAdapter.CheckedActionItem status = (CommonSettingAdapter.CheckedActionItem) page.adapter.getItem(6);
        assertEquals("隐私状态", status.title.toString());
        assertEquals("撤回隐私授权", ((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(7)).title.toString());
        assertTrue(status.checked);

        RecyclerView list = (RecyclerView) page.getView();
        // Tapped through tapOnScreen rather than performClick, so the touch travels from the root
        // view down to the switch as a screen tap would.
        tapOnScreen(((CommonSettingAdapter.CheckedActionViewHolder) list.findViewHolderForAdapterPosition(6)).switchButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(status.checked);
        // Read straight from the privacy_data preferences with default true, so only a stored
        // false passes.
        assertFalse(app.getSharedPreferences("privacy_data", Context.MODE_PRIVATE).getBoolean("status", true));

        // The second open builds a new activity; both the item and its bound switch must read back
        // off.
        PrivacySettingPageFragment again = openPrivacyPage();
        assertFalse(((CommonSettingAdapter.CheckedActionItem) again.adapter.getItem(6)).checked);
        RecyclerView reopened = (RecyclerView) again.getView();
        assertFalse(((CommonSettingAdapter.CheckedActionViewHolder) reopened.findViewHolderForAdapterPosition(6)).switchButton.isChecked());

        // The same row 4 as in the permissions test; the page must be replaced inside the same
        // CommonActivity, which is retitled 权限管理.
        again.onActionItemClick((CommonSettingAdapter.CommonActionItem) again.adapter.getItem(4), 4, 0, 0);
        assertTrue(again.getActivity() instanceof CommonActivity);
        assertTrue(((CommonActivity) again.getActivity()).getCurrentFragment() instanceof PermissionSettingPageFragment);
        assertEquals("权限管理", ((CommonActivity) again.getActivity()).titleView.getText().toString());
    }

    /**
     * 撤回隐私授权, confirmed with 确定: the refusal is stored and the app's open screens close, as the
     * confirm says.
     */
    @Test
    public void revokingConsentClosesTheOpenScreens() {
        // Consent is accepted first so the revoke has something to turn off.
        App.getInstance().getLauncher().acceptPrivacy(app);
        // A plain activity built earlier stands for a screen below the settings page; it must
        // finish too.
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacySettingPageFragment page = openPrivacyPage();
        page.onActionItemClick((CommonSettingAdapter.CommonActionItem) page.adapter.getItem(7), 7, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is looked up by its class name, used as the tag.
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) page.getFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
        assertEquals("撤回授权后应用将退出，是否继续？", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        // Released so the submit click isn't held back by a guard window from an earlier tap.
        ServiceLocator.get(ClickGuard.class).release(null);
        dialog.getView().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getInstance().getLauncher().isPermissionAgreed());
        assertTrue(page.getActivity().isFinishing());
        // Both the settings activity and the one below must be finishing once the revoke is
        // confirmed.
        assertTrue(below.isFinishing());
    }

    /**
     * A tap as the screen delivers it: at the view's centre on screen, through its window's root,
     * later than the tap guard's window after any earlier tap.
     */
    public static void tapOnScreen(View view) {
        ServiceLocator.get(ClickGuard.class).release(null);
        int[] at = new int[2];
        // Screen coordinates are used because the event is dispatched at the root, which spans the
        // window.
        view.getLocationOnScreen(at);
        // Centre of the view: one at (10, 200) on screen, 40 wide and 40 high, gets x = 30 and y =
        // 220.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // DOWN and UP at the same point, 50 ms apart, so the target sees a short tap rather than a
        // move.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
