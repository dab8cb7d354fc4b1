/*
 * Robolectric test of the crop-select screen's round trip. A host activity launches the screen
 * through the static start helper, and the test rebuilds the screen from the captured intent. It
 * then waits for the image to load, taps submit and reads the result back. The PNG writer and the
 * polling helper come from ImageCropActivityTest in the same package.
 */
package cn.quavatro.xinyu.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.widget.view.FrescoCropView;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class CropSelectActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void opensWithTheImageOfTheConfig() throws Exception {
        String uri = Uri.fromFile(ImageCropActivityTest.writePng(RuntimeEnvironment.getApplication(), "layer.png", 200, 100)).toString();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag passed here is expected back unchanged as the "flag" extra of the result.
        CropSelectActivity.start(host, "background", new CropBean(uri));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropSelectActivity.REQUEST_CODE, request.requestCode);

        // Building from request.intent gives the screen exactly the extras that start put on it,
        // so the crop config reaches it as a real launch would deliver it.
        CropSelectActivity activity = Robolectric.buildActivity(CropSelectActivity.class, request.intent).setup().get();
        FrescoCropView cropView = activity.findViewById(R.id.cropView);
        // The crop frame is laid out once the image has loaded.
        ImageCropActivityTest.waitFor(() -> cropView.save() != null);
        // The screen must still be open after loading; only the submit tap below may close it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("background", shadowOf(activity).getResultIntent().getStringExtra("flag"));
        // The returned CropBean must carry the same uri that was sent, so the crop keeps its
        // reference to the source image.
        assertEquals(uri, ((CropBean) shadowOf(activity).getResultIntent().getSerializableExtra("data")).getUri());
    }
}
