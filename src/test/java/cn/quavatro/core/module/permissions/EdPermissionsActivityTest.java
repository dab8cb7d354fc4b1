/*
 * Checks PermissionRequester.request. A permission not yet held opens EdPermissionsActivity, which
 * asks the system and reports the answer to the callback before finishing. A permission already
 * held is answered synchronously, without any activity. The callback receives all, granted, no and
 * forever, and these tests read only all and no.
 */
package cn.quavatro.core.module.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EdPermissionsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksTheSystemAndReportsTheDenial() {
        List<String> denied = new ArrayList<>();
        // CAMERA is not granted here, so the callback collects the refused list once the shell
        // gets its answer.
        PermissionRequester.request(app, null, false, (all, granted, no, forever) -> denied.addAll(no), Manifest.permission.CAMERA);

        EdPermissionsActivity shell = Robolectric.buildActivity(EdPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(shell).getLastRequestedPermission();
        // The shell passes exactly the requested permission on to the system request.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shell.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        // The shell closes itself after reporting the answer.
        assertTrue(shell.isFinishing());
    }

    /**
     * A permission the app already holds is answered at once, without the shell.
     */
    @Test
    public void grantedPermissionIsAnsweredWithoutTheShell() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> answers = new ArrayList<>();
        PermissionRequester.request(app, null, false, (all, granted, no, forever) -> answers.add(all), Manifest.permission.CAMERA);
        assertEquals(Collections.singletonList(true), answers);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
