/*
 * Checks the preview screen: it pages through the pictures of a chosen list, shows its position as
 * a one-based count, and on back reports the page it was left on. The start index travels through
 * DataStore keyed by the activity class. The Contract turns the list into the launch intent and
 * parses the finishing result back into an Integer.
 */
package cn.quavatro.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.media2.PhonePictures;
import app.model.media.Image;
import app.model.media.MediaEntity;
import app.model.media.Video;
import common.DataStore;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void pagesThroughTheChosenPicturesAndReportsWhereItWasLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri first = PhonePictures.insert(app, 40, 30);
        Uri second = PhonePictures.insert(app, 30, 40);
        List<MediaEntity> chosen = Arrays.asList(
                new Image(1, "a.png", first.toString(), "image/png", 100, 0, 40, 30),
                new Image(2, "b.png", second.toString(), "image/png", 100, 0, 30, 40));
        // As the picker does: the start index goes into the store, the contract hands over the items.
        DataStore.getInstance().put(MediaPreviewActivity.class, "index", 1);
        // The contract is kept in a variable because the same object parses the result at the end.
        MediaPreviewActivity.Contract contract = new MediaPreviewActivity.Contract();
        Intent intent = contract.createIntent(app, chosen);

        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        // Idling the main looper lets the pager settle before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Start index 1 of two items reads as "2/2": the title is the zero-based index plus one,
        // over the count.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.title)).getText().toString());

        // Switching to page 0 without animation updates the title at once to "1/2".
        preview.viewPager.setCurrentItem(0, false);
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        preview.findViewById(R.id.back).performClick();
        assertTrue(preview.isFinishing());
        // The result parses to 0, the page shown when back was tapped, not the start index 1.
        assertEquals(Integer.valueOf(0), contract.parseResult(shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent()));
    }

    /** A choice that holds a video and an empty entry beside a picture pages through the picture alone. */
    @Test
    public void pagesThroughThePicturesOfAMixedChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri picture = PhonePictures.insert(app, 40, 30);
        List<MediaEntity> chosen = Arrays.asList(
                new Video(1, "v.mp4", "file:///sdcard/v.mp4", "video/mp4", 100, 0, 40, 30, 1000), null,
                new Image(2, "a.png", picture.toString(), "image/png", 100, 0, 40, 30));
        Intent intent = new MediaPreviewActivity.Contract().createIntent(app, chosen);

        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Of the video, the null and the image, only the image counts, so there is a single page
        // and the title reads "1/1".
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.title)).getText().toString());
    }
}
