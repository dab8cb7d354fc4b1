/*
 * Walks the image picker from a host's request to its answer. With one picture in the media store
 * and a limit of one, the grid lists it under 全部图片 and tapping its tick numbers it 1. Submit then
 * hands the chosen item to the request callback and closes the picker.
 */
package cn.quavatro.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.media2.PhonePictures;
import cn.quavatro.imagepicker.entity.MediaItemEntity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void listsThePhonesPicturesAndHandsBackTheTickedOne() throws Exception {
        PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<MediaItemEntity> chosen = new ArrayList<>();
        assertTrue(ImagePicker.newBuilder().setImageEngine(new FrescoImageEngine()).setMaxNum(1).setImageQuery()
                .request(host, chosen::addAll));

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        // Polls up to 200 times, about two seconds, until the grid shows. The real sleep lets work
        // off the main thread finish, and idle runs what it posts back.
        for (int i = 0; i < 200 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("全部图片", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        ((View) grid.getChildAt(0).findViewById(R.id.select).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = grid.getChildAt(0).findViewById(R.id.select);
        assertEquals("1", badge.getText().toString());
        assertEquals("提交", ((TextView) picker.findViewById(R.id.submit)).getText().toString());

        picker.findViewById(R.id.submit).performClick();
        assertEquals(1, chosen.size());
        // The picture added to the store comes back typed as a png.
        assertEquals("image/png", chosen.get(0).getType());
        assertTrue(picker.isFinishing());
    }
}
