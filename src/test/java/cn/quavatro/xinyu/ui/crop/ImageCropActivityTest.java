/*
 * Robolectric tests for the image crop screen, plus two static helpers that the other crop tests
 * reuse. writePng makes a real image file to load, and waitFor pumps the main looper until an
 * async load has delivered. The main test launches the screen with a flag and a CropResult, waits
 * for the bitmap, checks the opening tab, submits and inspects the returned extras. The other
 * tests check that a launch without data ends cancelled and that UriObserver unsubscribes on
 * release.
 */
package cn.quavatro.xinyu.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.manager.ServiceLocator;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void cropsTheGivenImageAndReturnsTheFlag() throws Exception {
        String uri = Uri.fromFile(writePng(RuntimeEnvironment.getApplication(), "crop.png", 400, 300)).toString();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The CropResult carries ratio 1f and true, and the returned crop is expected to keep
        // ratio 1 within 0.01.
        ImageCropActivity.launchCropWithFlag(host, "background", new ImageCropView.CropResult(uri, 1f, true));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.REQUEST_CODE, request.requestCode);

        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, request.intent).setup().get();
        // The bitmap is loaded off the main thread, so the field stays null until waitFor has
        // idled the looper past its delivery.
        waitFor(() -> activity.cropView.bitmap != null);

        // The ratio tab is shown first, with the locked 1:1 ratio picked.
        assertEquals(View.VISIBLE, activity.navigator.getVisibility());
        assertEquals(View.GONE, activity.degreeSeekBar.getVisibility());
        // The app-wide ClickGuard drops a tap within 500 ms of any earlier one.
        Thread.sleep(600);
        activity.findViewById(R.id.submit).performClick();

        // The screen must close itself on submit; the result code and intent are then read from
        // its shadow.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("background", result.getStringExtra("flag"));
        ImageCropView.CropResult crop = (ImageCropView.CropResult) result.getSerializableExtra("data");
        assertNotNull(crop);
        assertEquals(1f, crop.ratio, 0.01f);
    }

    @Test
    public void withoutDataClosesCancelled() {
        // The intent has no extras, so the activity is expected to finish during setup with
        // RESULT_CANCELED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Releasing the observer of a picture fetched by id leaves its stream, also after a first answer. */
    @Test
    public void aReleasedObserverLeavesItsStream() {
        PublishSubject<Uri> uris = PublishSubject.create();
        // Both constructor arguments are null because the test only exercises subscription
        // handling, not what the observer does with a delivered uri.
        ImageCropActivity.UriObserver observer = new ImageCropActivity.UriObserver(null, null);
        uris.subscribe(observer);
        // Delivering one value first shows that release still disposes after the observer has
        // answered, not only while it is waiting.
        uris.onNext(Uri.EMPTY);
        observer.release();
        // hasObservers being false proves that the observer's subscription to the subject was
        // disposed.
        assertFalse(uris.hasObservers());
    }

    /** A small image that the test writes itself into the app's files dir. */
    static File writePng(Context context, String name, int w, int h) throws IOException {
        // The bitmap has the ARGB_8888 config and one solid fill, and its size comes from the
        // arguments, e.g. 400x300 in the crop test.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getFilesDir(), name);
        // Try-with-resources closes the stream, so the file is fully written before its uri is
        // handed to an activity.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until a background load has delivered. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds. The loop ends on success or timeout without failing itself,
        // so a load that never came is reported by the caller's next assert.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives the background thread time to finish, and idle then runs whatever it
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
