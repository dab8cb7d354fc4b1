/*
 * Checks that the multi-picture viewer opens on the tapped picture within the list it is given,
 * keeps its 1-based counter in step with the pager, and closes when no list is passed.
 */
package cn.quavatro.core.component.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.quavatro.core.R;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    @Test
    public void opensOnTheTappedPictureWithItsCounter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> icons = new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png"));
        PhotosActivity.start(host, "file:///b.png", icons);

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // b.png is index 1 of three, so the pager sits on item 1 and the counter reads index plus
        // one over the list size.
        assertEquals(1, photos.pager.getCurrentItem());
        assertEquals("2 / 3", ((TextView) photos.findViewById(R.id.num)).getText().toString());

        // Switching without smooth scrolling updates the counter at once, giving 3 / 3 for index
        // 2.
        photos.pager.setCurrentItem(2, false);
        assertEquals("3 / 3", ((TextView) photos.findViewById(R.id.num)).getText().toString());
    }

    /**
     * Without a list there is nothing to page through, so the viewer closes.
     */
    @Test
    public void noListClosesTheViewer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotosActivity.start(host, "file:///b.png", null);
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(photos.isFinishing());
    }
}
