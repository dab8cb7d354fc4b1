/*
 * Robolectric tests of the resource picker's image mode and its album page. With the media
 * permission granted and one picture inserted, the album is polled until it lists that picture
 * beside the gallery entry. Without a grant, the picker starts EdPermissionsActivity, and the test
 * answers that request with a denial. It then checks that only the album page offers a button to
 * ask again, and that clicking the button starts the permission activity once more.
 */
package cn.quavatro.xinyu.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.media2.PhonePictures;
import cn.quavatro.core.module.permissions.EdPermissionsActivity;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcePickerActivityTest {

    @Test
    public void imagePickerListsThePhonesPictures() throws Exception {
        // The grant comes before the launch, so the album can read the pictures without going
        // through the permission flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The inserted picture is the one entry the album is expected to list beside the gallery
        // entry.
        PhonePictures.insert(RuntimeEnvironment.getApplication(), 40, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcePickerActivity.start(host, "image", "");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code is the picker's own REQUEST_PICK constant.
        assertEquals(ResourcePickerActivity.REQUEST_PICK, started.requestCode);

        ResourcePickerActivity picker = Robolectric.buildActivity(ResourcePickerActivity.class, started.intent).setup().get();
        assertFalse(picker.isFinishing());
        // The adapter has two pages: the album and the web gallery.
        assertEquals(2, picker.viewPager.getAdapter().getCount());
        RecyclerView album = null;
        // The album fills asynchronously, so the test polls up to 200 times with 10 ms sleeps plus
        // idling, about two seconds in all, and stops once more than the single gallery entry
        // shows.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The view pager's child 0 is the album page.
            album = picker.viewPager.getChildAt(0).findViewById(R.id.recycler);
            if (album.getAdapter().getItemCount() > 1) break;
        }
        // The phone's picture, and the entry that opens the system gallery.
        assertEquals(2, album.getAdapter().getItemCount());
    }

    /** Refused access to the phone's pictures, the album offers a button that asks for it again. */
    @Test
    public void refusedStorageAccessTheAlbumsButtonAsksForItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcePickerActivity.start(host, "image", "");
        // No permission is granted in this test, so building the picker leads to a permission
        // request.
        ResourcePickerActivity picker = Robolectric.buildActivity(ResourcePickerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The permission activity is started as a plain start recorded on the application's
        // shadow, and it is built here so its request can be answered.
        EdPermissionsActivity shell = Robolectric.buildActivity(EdPermissionsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(shell).getLastRequestedPermission();
        // A single PERMISSION_DENIED result refuses the request the permission activity made.
        shell.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the refusal reach the album page before its button is checked.
        shadowOf(Looper.getMainLooper()).idle();

        TextView button = picker.viewPager.getChildAt(0).findViewById(R.id.id_btn_open_permission);
        assertTrue(button.isShown());
        assertEquals("开启相册权限", button.getText().toString());
        // The web gallery's page, of the same layout, needs no access and shows none.
        assertFalse(picker.viewPager.getChildAt(1).findViewById(R.id.id_btn_open_permission).isShown());
        Thread.sleep(600);
        // The click leads back to the permission flow rather than to a list.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next activity started on the application is the permission activity again.
        assertEquals(EdPermissionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
