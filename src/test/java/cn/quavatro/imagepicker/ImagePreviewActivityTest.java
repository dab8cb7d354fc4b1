/*
 * Checks the large preview that the picker opens for a tapped grid item, and how its selection
 * returns to the picker. The preview runs for a result under ImagePreviewActivity.REQUEST_CODE.
 * The picker's result is delivered by hand with null data, so the picker must take the selection
 * from state it shares with the preview, not from the result intent. The helper opens a picker on
 * one stored picture with the given limit and waits for its grid.
 */
package cn.quavatro.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.media2.PhonePictures;
import cn.quavatro.imagepicker.entity.MediaItemEntity;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void tappedPictureOpensLargeAndItsTickSubmitsThePick() throws Exception {
        List<MediaItemEntity> chosen = new ArrayList<>();
        ImagePickerActivity picker = pickerWithOnePicture(1, chosen);
        GridView grid = picker.findViewById(R.id.grid);

        // Tapping the item itself, not its tick, opens the preview for a result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.REQUEST_CODE, started.requestCode);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // There is one picture, so the title counter reads 1 / 1 and the pager holds a single
        // page.
        assertEquals("1 / 1", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getChildCount());
        TextView submit = preview.findViewById(R.id.submit);
        // With nothing ticked, the submit button shows no text.
        assertEquals("", submit.getText().toString());

        ((CheckBox) preview.findViewById(R.id.select)).setChecked(true);
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
        assertTrue(preview.isFinishing());
        // Submitting from the preview finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The result carries no data, yet the item still reaches chosen through the picker.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, chosen.size());
    }

    /**
     * A picture ticked in the large view and left with back stays picked in the grid (its 提交 shows);
     * opened again it shows ticked, and submitting hands it over once.
     */
    @Test
    public void aTickInThePreviewShowsInThePickerAfterBackAndIsSubmittedOnce() throws Exception {
        List<MediaItemEntity> chosen = new ArrayList<>();
        ImagePickerActivity picker = pickerWithOnePicture(9, chosen);
        GridView grid = picker.findViewById(R.id.grid);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) preview.findViewById(R.id.select)).setChecked(true);
        // Back leaves the preview with whatever result code it set, and that code is passed to the
        // picker unchanged.
        preview.findViewById(R.id.back).performClick();
        shadowOf(picker).receiveResult(started.intent, shadowOf(preview).getResultCode(), null);

        assertEquals("提交", ((TextView) picker.findViewById(R.id.submit)).getText().toString());
        // The picker now shows a selection: its submit reads 提交 and its preview button is visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.preview).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        started = shadowOf(picker).getNextStartedActivityForResult();
        preview = Robolectric.buildActivity(ImagePreviewActivity.class, started.intent).setup().get();
        // The tick from the first visit shows again.
        assertTrue(((CheckBox) preview.findViewById(R.id.select)).isChecked());
        preview.findViewById(R.id.submit).performClick();
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The same picture, ticked across two visits, is handed over once.
        assertEquals(1, chosen.size());
    }

    /** Opens the picker (as a page asks for it) on a phone holding one picture, once its grid shows. */
    private static ImagePickerActivity pickerWithOnePicture(int maxNum, List<MediaItemEntity> chosen) throws Exception {
        PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.newBuilder().setImageEngine(new FrescoImageEngine()).setMaxNum(maxNum).setImageQuery()
                .request(host, chosen::addAll);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        // Waits up to about two seconds for the grid, then returns even if the grid never showed.
        for (int i = 0; i < 200 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picker;
    }
}
