/*
 * Checks that the media picker stays open, shows its selection bar and fills its pager when it
 * starts with one picture on the device and a nine-item image query already in the shared store.
 * The query goes into DataStore under the activity class before the activity is built, because
 * setup runs straight after.
 */
package cn.quavatro.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media2.MediaStoreHelper;
import app.media2.PhonePictures;
import common.DataStore;
import mediapicker.MediaQuery;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    @Test
    public void listsThePhonesPicturesWithTheSelectionBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read access to images is granted before the picker is built, and the test then expects
        // the picker not to be finishing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhonePictures.insert(app, 40, 30);
        DataStore.getInstance().put(MediaPickerActivity.class, "config",
                new MediaQuery(9, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null));

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        assertFalse(picker.isFinishing());
        assertEquals(View.VISIBLE, picker.bottomBar.getVisibility());
        // No picture is chosen yet, so the done button starts disabled.
        assertFalse(picker.doneText.isEnabled());
        // The pages arrive asynchronously, so this polls up to 200 rounds of a 10 ms sleep plus a
        // main-looper idle, about two seconds in all, and stops as soon as the adapter has any
        // page.
        for (int i = 0; i < 200 && picker.pagerAdapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // All pictures, then the picture's own folder.
        assertEquals(2, picker.pagerAdapter.getItemCount());
        // Both labels carry the limit 9 from the query, and the done label counts 0 of 9.
        assertEquals("请选择9张", picker.selectText.getText().toString());
        assertEquals("完成（0/9）", picker.doneText.getText().toString());
    }
}
