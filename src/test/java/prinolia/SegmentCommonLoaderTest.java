package prinolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.zallario.OssUploader;
import server.Data;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SegmentCommonLoaderTest {

    /** The picture is uploaded to the vision service's temporary address; nothing is found in it, which the app reports. */
    @Test
    public void aCutOutThatFindsNothingEndsWithTheAppsMessage() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            new SegmentCommonLoader(new OssUploader(), false).apply(Uri.fromFile(picture).toString());
            fail("nothing was found");
        } catch (Exception e) {
            assertEquals("Image save failed!", e.getMessage());
        }
        try (java.util.stream.Stream<java.nio.file.Path> kept = Files.list(Data.store().resolve("vision"))) {
            assertEquals(1, kept.count());
        }
    }
}
