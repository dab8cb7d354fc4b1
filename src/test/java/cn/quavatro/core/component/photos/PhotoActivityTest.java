/*
 * Drives the single-picture viewer through its public entry point: openPhoto fires an intent from
 * a host activity, and each test builds PhotoActivity from that captured intent. One test checks
 * the shown picture. The other taps the save button, runs the resulting DownloadService by hand
 * and counts what landed in the media store.
 */
package cn.quavatro.core.component.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.media2.PhonePictures;
import cn.quavatro.core.R;
import cn.quavatro.core.module.download.DownloadService;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Test
    public void opensThePictureFullScreen() throws Exception {
        Uri picture = PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoActivity.openPhoto(host, picture.toString());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs work that PhotoActivity posted to the main looper during setup, before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.isFinishing());
        assertEquals(picture.toString(), photo.image.getIconUri().toString());
        assertEquals(1, ((ViewGroup) photo.findViewById(R.id.frame)).getChildCount());
    }

    /** 保存到相册 downloads the shown picture into the phone's album and says so again when done. */
    @Test
    public void savingThePictureWritesItToTheAlbum() throws Exception {
        Server.start();
        // Clears the process-wide tap guard so that a tap from an earlier test cannot block the
        // save tap.
        ServiceLocator.clear();
        Application app = RuntimeEnvironment.getApplication();
        // With the media permission already held, the save goes straight to the download service
        // instead of opening the permission shell.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoActivity.openPhoto(host, "https://common.service.example/img/feed/card1.png");
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView save = photo.findViewById(R.id.download);
        assertEquals("保存到相册", save.getText().toString());

        SystemClock.sleep(1000);
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the service the tap started is built from
        // its intent and its download is run here.
        Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // A single row in the images collection shows the picture was written to the album.
        try (Cursor album = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, album.getCount());
        }
        // Once the download has ended, the button shows its idle label again.
        assertEquals("保存到相册", save.getText().toString());
    }
}
