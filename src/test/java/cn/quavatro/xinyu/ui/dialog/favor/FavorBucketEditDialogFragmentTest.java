/*
 * Robolectric test of the bucket edit sheet in create mode. showWithBucket with null shows the
 * create title, keeps done disabled and shows the counter at "0/12". Typing a name enables done
 * and updates the counter. Tapping done must post one "favor" result under "favor_bucket" whose id
 * is that of the folder now in UserDataHelper.
 */
package cn.quavatro.xinyu.ui.dialog.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.config2.UserDataHelper;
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
public class FavorBucketEditDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * With no bucket the sheet creates one: done is off until a name is typed, and saving posts the new folder's id.
     */
    @Test
    public void createsAFolderFromTheTypedName() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Bundle> results = new ArrayList<>();
        host.getSupportFragmentManager().setFragmentResultListener("favor_bucket", host, (key, result) -> results.add(result));
        FavorBucketEditDialogFragment sheet = new FavorBucketEditDialogFragment();
        // A null bucket selects create mode, from which the title and the empty counter checked
        // below follow.
        sheet.showWithBucket(host.getSupportFragmentManager(), null);
        idle();
        assertEquals(host.getString(R.string.string_favor_create), sheet.titleView.getText().toString());
        assertFalse(sheet.doneButton.isEnabled());
        assertEquals("0/12", sheet.numText.getText().toString());

        // setText notifies text watchers at once, so the button and the counter update without
        // idling; the name has 2 characters, hence "2/12".
        sheet.nameInput.setText("美食");
        assertTrue(sheet.doneButton.isEnabled());
        assertEquals("2/12", sheet.numText.getText().toString());
        sheet.doneButton.performClick();
        // The save reaches the fragment result listener only after the looper idles.
        idle();

        assertEquals(1, results.size());
        assertEquals("favor", results.get(0).getString("cmd"));
        long id = results.get(0).getLong("id");
        // The id of a created folder is expected to be positive.
        assertTrue(id > 0);
        // Asking the store for the same name must yield the posted id, which ties the result to
        // the folder the sheet saved.
        assertEquals(id, UserDataHelper.getInstance().getOrCreateFolder(1, "美食", true));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
