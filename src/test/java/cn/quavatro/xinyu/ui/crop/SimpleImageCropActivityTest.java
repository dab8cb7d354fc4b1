/*
 * Robolectric test of the simple crop screen's launch path. With READ_MEDIA_IMAGES granted up
 * front, requestPermissionsAndLaunch on a FragmentActivity host starts the screen for a result.
 * The test builds the screen from that intent, checks the title that was passed, waits for the
 * bitmap through ImageCropActivityTest.waitFor, then submits and reads the result.
 */
package cn.quavatro.xinyu.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class SimpleImageCropActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void opensAfterPermissionWithTitleAndReturnsTheCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission before the launch lets the permission step pass without a system
        // prompt that the test cannot answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String uri = Uri.fromFile(ImageCropActivityTest.writePng(app, "avatar.png", 300, 300)).toString();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The second argument is an empty flag, and the third is the title checked on screen
        // below; the crop asks for ratio 1.
        SimpleImageCropActivity.requestPermissionsAndLaunch(host, "", "裁剪用户头像", new ImageCropView.CropResult(uri, 1, true));
        // The main looper is idled before the started intent is read, so any launch that the
        // permission step posted there has run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SimpleImageCropActivity.REQUEST_CODE, request.requestCode);

        SimpleImageCropActivity activity = Robolectric.buildActivity(SimpleImageCropActivity.class, request.intent).setup().get();
        assertEquals("裁剪用户头像", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ImageCropActivityTest.waitFor(() -> activity.cropView.bitmap != null);
        // No pause precedes this tap: the guard was cleared in freshClickGuard and no earlier tap
        // happened in this test.
        activity.findViewById(R.id.submit).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the presence of the data extra is checked, not its contents.
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("data"));
    }
}
