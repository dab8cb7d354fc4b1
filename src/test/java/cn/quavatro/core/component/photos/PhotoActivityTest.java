package cn.quavatro.core.component.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media2.PhonePictures;
import cn.quavatro.core.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void opensThePictureFullScreen() throws Exception {
        Uri picture = PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoActivity.openPhoto(host, picture.toString());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.isFinishing());
        assertEquals(picture.toString(), photo.image.getIconUri().toString());
        assertEquals(1, ((ViewGroup) photo.findViewById(R.id.frame)).getChildCount());
    }
}
