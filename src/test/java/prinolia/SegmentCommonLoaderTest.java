package prinolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import vision.result.SegmentBodyResult;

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

    /**
     * A body cut to its content has face boxes that fit the picture it comes back with: the cut
     * one, whose bounds its file keeps, or the whole one where the file system can't keep them.
     */
    @Test
    public void faceBoxFitsThePictureThatComesBack() throws Exception {
        Bitmap content = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 20; x++) {
            for (int y = 5; y < 15; y++) {
                content.setPixel(x, y, Color.RED);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            content.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(picture).toString();
        SegmentBodyResult body = new SegmentBodyResult();
        body.setUrl(url);
        body.setCount(1);
        body.setBox(new int[]{12, 6, 18, 14});

        new SegmentBoundMapper().apply(body);

        if (url.equals(body.getUrl())) {
            assertArrayEquals(new int[]{12, 6, 18, 14}, body.getBox());
        } else {
            // cut from (9, 4): the content less one sampling step of margin
            assertArrayEquals(new int[]{3, 2, 18, 14}, body.getBox());
        }
    }
}
