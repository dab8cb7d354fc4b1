/*
 * Checks DownloadService.requestDownload on three paths. With a granted permission it starts the
 * service, which reports start and then a download error for an address that cannot be reached. A
 * non-http address fails at once, and a permission denied in EdPermissionsActivity fails without
 * starting the service. Events turns each callback into a string so the whole sequence is compared
 * in one assertion.
 */
package cn.quavatro.core.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.quavatro.core.R;
import cn.quavatro.core.module.permissions.EdPermissionsActivity;
import downloader.DownloadCallback;
import downloader.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** Writes down the events a download tells its caller. */
    static class Events implements DownloadCallback {
        /**
         * One entry per callback, in the order received; errors carry their message after
         * "error:".
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void onStart(String url) {
            told.add("start");
        }

        @Override
        public void onError(String url, String errorMsg) {
            told.add("error:" + errorMsg);
        }

        @Override
        public void onProgress(String url, float progress, long taskLength) {
            told.add("progress");
        }

        @Override
        public boolean onFinish(String url, Uri uri, File local) {
            told.add("finish");
            return false;
        }
    }

    @Test
    public void unreachableDownloadEndsInTheDownloadError() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the media permission up front lets the request skip the permission shell and
        // start the service directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        // A host under .invalid never resolves, so the download must fail.
        String url = "https://update.service.invalid/xinyu.apk";

        DownloadService.requestDownload(host, new DownloadTask(1, url, "升级文件下载中..."), events);
        // Runs main-looper work from the request so the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        // Robolectric records but does not run started services, so the service is created and its
        // intent handled here. The following idle delivers the callbacks it posts.
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "error:" + app.getString(R.string.download_msg_error_download)), events.told);
    }

    @Test
    public void nonHttpAddressIsRefusedWithoutStartingTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        DownloadService.requestDownload(app, new DownloadTask(2, "ftp://files/a.png"), events);
        // The ftp scheme is refused at once with the url error, and no service start is recorded.
        assertEquals(List.of("error:" + app.getString(R.string.download_msg_error_url)), events.told);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deniedPermissionEndsInAnErrorWithoutStartingTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        // No permission has been granted, so the request opens EdPermissionsActivity from the
        // host.
        DownloadService.requestDownload(host, new DownloadTask(2, "https://img.service.invalid/a.png"), events);

        EdPermissionsActivity shell = Robolectric.buildActivity(EdPermissionsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(shell).getLastRequestedPermission();
        // Denying in the shell ends in the run error, with no service started.
        shell.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("error:" + app.getString(R.string.download_msg_error_run)), events.told);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
