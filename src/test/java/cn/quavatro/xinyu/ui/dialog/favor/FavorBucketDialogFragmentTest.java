/*
 * Robolectric tests of the favorite-bucket picker sheet, which reports through the host's fragment
 * result listener under the key "favor_bucket". The first test creates a folder in UserDataHelper
 * and obtains the sheet from DialogManager. It waits for the rows, checks that the default bucket
 * is row 0, then clicks the folder's row and expects cmd "favor" with that folder's id. The second
 * test taps done and expects cmd "add" with id -1, then checks that the "select" scene hides done.
 * awaitRows bridges the sheet's background folder load.
 */
package cn.quavatro.xinyu.ui.dialog.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.config2.UserDataHelper;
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

@RunWith(RobolectricTestRunner.class)
public class FavorBucketDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * The sheet lists the default bucket first, then the user's folders; picking a row posts "favor" with its id.
     */
    @Test
    public void listsBucketsAndPostsThePickedOne() throws Exception {
        // The same arguments, 1 and true, are used in FavorBucketEditDialogFragmentTest; the
        // returned id is what the click must report.
        long travel = UserDataHelper.getInstance().getOrCreateFolder(1, "旅行", true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Bundle> results = new ArrayList<>();
        // With host as the lifecycle owner, the listener receives each result the sheet posts
        // while the host is started.
        host.getSupportFragmentManager().setFragmentResultListener("favor_bucket", host, (key, result) -> results.add(result));

        // The sheet is obtained from DialogManager under the key "host" rather than built with
        // new, which covers the manager path.
        FavorBucketDialogFragment sheet = DialogManager.getInstance().obtain("host", FavorBucketDialogFragment.class);
        sheet.showDialog(host.getSupportFragmentManager());
        // At least two rows are needed: the default bucket and the folder just created.
        awaitRows(sheet, 2);
        assertEquals(host.getString(R.string.string_favor_default), sheet.adapter.getItem(0).getName());
        // The search starts at row 1 because other folders in the store may come before the new
        // one.
        int row = 1;
        while (!"旅行".equals(sheet.adapter.getItem(row).getName())) {
            row++;
        }

        ListView list = sheet.listView;
        // performItemClick calls the list's item click listener as a real tap would, passing the
        // row's view, position and id.
        list.performItemClick(sheet.adapter.getView(row, null, list), row, sheet.adapter.getItemId(row));
        idle();
        // Exactly one result shows that the click posted only once.
        assertEquals(1, results.size());
        assertEquals("favor", results.get(0).getString("cmd"));
        assertEquals(travel, results.get(0).getLong("id"));
    }

    /**
     * In the "select" scene there is no way to add a bucket; otherwise done asks for one with id -1.
     */
    @Test
    public void doneAsksForANewBucketExceptInSelectScene() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Bundle> results = new ArrayList<>();
        host.getSupportFragmentManager().setFragmentResultListener("favor_bucket", host, (key, result) -> results.add(result));
        // Built with new and no scene, the sheet uses the default scene, in which done asks for a
        // new bucket.
        FavorBucketDialogFragment sheet = new FavorBucketDialogFragment();
        sheet.showDialog(host.getSupportFragmentManager());
        // One row is enough here, since no folder is needed to test done.
        awaitRows(sheet, 1);
        sheet.getDialog().findViewById(R.id.done).performClick();
        idle();
        assertEquals("add", results.get(0).getString("cmd"));
        assertEquals(-1L, results.get(0).getLong("id"));

        // withScene returns the sheet, so it chains on the constructor.
        FavorBucketDialogFragment select = new FavorBucketDialogFragment().withScene("select");
        select.showDialog(host.getSupportFragmentManager());
        awaitRows(select, 1);
        assertEquals(View.GONE, select.getDialog().findViewById(R.id.done).getVisibility());
    }

    /**
     * The folders are read on an io thread and handed back through the main looper.
     */
    private static void awaitRows(FavorBucketDialogFragment sheet, int rows) throws InterruptedException {
        // The deadline is five seconds, and the assert after the loop fails the test if too few
        // rows arrived.
        long end = System.currentTimeMillis() + 5000;
        // Idling once first lets a load that has already finished deliver without any sleep.
        idle();
        while (sheet.adapter.getCount() < rows && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(sheet.adapter.getCount() >= rows);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
