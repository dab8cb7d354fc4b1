/*
 * Robolectric tests for the album tab of the resource picker. open launches the picker from a
 * plain host activity, starts it with the intent the host asked for and returns its album page.
 * One test puts pictures into the phone's media and waits for the list to fill; the other hands
 * the page a null picker result and checks the picker stays open.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.media2.PhonePictures;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumResourceDataViewFragmentTest {

    @Before
    public void freshClickGuard() {
        // Resets the process-wide locator so state left by an earlier test does not carry over.
        ServiceLocator.clear();
    }

    @Test
    public void albumTabListsThePhonesPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        AlbumResourceDataViewFragment page = open();
        // Polls up to 200 times, 10 ms apart with the main looper drained each time, about 2 s in
        // all, and stops once the list holds an item; if time runs out, the assertions below fail.
        for (int i = 0; i < 200 && page.getDataView().getItemCount() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", status(page).status());
        assertEquals(2, page.getDataView().getItemCount());
    }

    /** Backing out of the phone's document picker chooses nothing, so the picker stays open. */
    @Test
    public void backingOutOfTheDocumentPickerChoosesNothing() {
        AlbumResourceDataViewFragment page = open();
        page.onActivityResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getActivity().isFinishing());
    }

    private static StatusRefreshLayout status(Fragment page) {
        return page.getView().findViewById(R.id.refreshLayout);
    }

    private static AlbumResourceDataViewFragment open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickerDataActivity.launchFromActivity(host, "resource_image", "resource_portrait");
        // The picker is built from the intent the host started, so it gets the same extras.
        PickerDataActivity picker = Robolectric.buildActivity(PickerDataActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumResourceDataViewFragment) return (AlbumResourceDataViewFragment) f;
        }
        // null when the picker shows no album page, and the tests then fail on their first call to
        // it.
        return null;
    }
}
