/*
 * Exercises ShareBottomDialogFragment as DialogManager and the member task open it. Default
 * arguments with no platform named list five share targets, while arguments for "wx" and "qq" list
 * two. A touch on a grid cell, sent by tap, runs the share. With no social platform set up, the
 * share service answers CODE_FAILURE to the listener and the sheet is removed. tap is
 * package-visible and is reused by the Wenan share test.
 */
package cn.quavatro.xinyu.ui.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ShareBottomDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // Clears the process-wide ServiceLocator so that a click guard from an earlier test does
        // not block this test's taps.
        ServiceLocator.clear();
    }

    /**
     * Shown with all platforms, the sheet lists five targets under its title.
     */
    @Test
    public void listsEveryPlatformUnderItsTitle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // DialogManager.show returns the fragment it shows, so the test can reach its dialog after
        // idling.
        ShareBottomDialogFragment sheet = DialogManager.getInstance().show(host.getSupportFragmentManager(),
                ShareBottomDialogFragment.class, ShareBottomDialogFragment.createDefaultArguments());
        idle();
        assertEquals(host.getString(R.string.string_share_to), ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        RecyclerView grid = sheet.getDialog().findViewById(R.id.recycler);
        // Five entries when createDefaultArguments is called with no platform names.
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    /**
     * Shown the way the member task shows it (two platforms, its own listener): tapping WeChat hands the
     * link to the share service, whose answer (no platform set up here) reaches the listener, and closes.
     */
    @Test
    public void tappingAPlatformSharesAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        // getOrCreate, then setArguments, setShareListener and show under the class-name tag,
        // reproduces the member task's way of opening the sheet with its own listener.
        ShareBottomDialogFragment sheet = DialogManager.getInstance().getOrCreate(null, ShareBottomDialogFragment.class);
        sheet.setArguments(ShareBottomDialogFragment.createDefaultArguments("wx", "qq"));
        sheet.setShareListener((code, reason, result) -> codes.add(code));
        sheet.show(host.getSupportFragmentManager(), ShareBottomDialogFragment.class.getName());
        idle();
        RecyclerView grid = sheet.getDialog().findViewById(R.id.recycler);
        // Only the two named platforms are listed.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The first laid-out cell is the "wx" entry, because it was named first.
        tap(grid, grid.getChildAt(0));
        idle();
        assertEquals(List.of(SocialManager.Callback.CODE_FAILURE), codes);
        // Gone by tag after the share, whatever the service answered.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(ShareBottomDialogFragment.class.getName()));
    }

    /**
     * Sends a press and a release at the child's centre to the parent, which routes them as one
     * gesture. getLeft and getTop are in the parent's coordinates, so a child at left 0 and top
     * 200, sized 300 by 100, is tapped at (150, 250). Both events share the same down time, and
     * the release comes 50 ms after the press.
     */
    static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
