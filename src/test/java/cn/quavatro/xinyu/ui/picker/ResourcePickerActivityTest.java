package cn.quavatro.xinyu.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.media2.PhonePictures;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcePickerActivityTest {

    @Test
    public void imagePickerListsThePhonesPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcePickerActivity.start(host, "image", "");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ResourcePickerActivity.REQUEST_PICK, started.requestCode);

        ResourcePickerActivity picker = Robolectric.buildActivity(ResourcePickerActivity.class, started.intent).setup().get();
        assertFalse(picker.isFinishing());
        assertEquals(2, picker.viewPager.getAdapter().getCount());
        RecyclerView album = null;
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            album = picker.viewPager.getChildAt(0).findViewById(R.id.recycler);
            if (album.getAdapter().getItemCount() > 1) break;
        }
        // The phone's picture, and the entry that opens the system gallery.
        assertEquals(2, album.getAdapter().getItemCount());
    }
}
