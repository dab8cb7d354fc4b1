/*
 * Tests the collage export: crop results are decoded from their files, joined in a row (mode 0) or
 * a column (mode 1) at a given size, and saved as JPEG by default or in the format given. The crop
 * helper writes a blank PNG of the requested size and passes its width over height as the ratio.
 */
package app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.resources.AppContext;
import app.storage.BackupFileSource;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

@RunWith(RobolectricTestRunner.class)
public class CollageExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ImageCropView.CropResult crop(int w, int h) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ImageCropView.CropResult(Uri.fromFile(file).toString(), w * 1f / h, true);
    }

    @Test
    public void imagesAreJoinedInARowAndSaved() throws Exception {
        List<ImageCropView.CropResult> crops = Arrays.asList(crop(30, 20), crop(30, 40));
        File target = new File(tmp.getRoot(), "out.jpg");
        // Row mode fixes the height at 100 and scales each image to it: 30x20 becomes 150 wide and
        // 30x40 becomes 75 wide, 225 in all.
        assertEquals(target, new CollageExporter().saveComposite(100, 0, crops, 0, null, target));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), options);
        assertEquals(225, options.outWidth);
        assertEquals(100, options.outHeight);
        byte[] head = Files.readAllBytes(target.toPath());
        // The bytes 0xFF 0xD8 start a JPEG file, so a null format saves as JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void columnModeStacksAndUnreadableImagesLeaveAGap() throws Exception {
        ImageCropView.CropResult missing = new ImageCropView.CropResult(Uri.fromFile(new File(tmp.getRoot(), "none.png")).toString(), 2f, true);
        // Column mode fixes the width at 100: 20x10 takes 50, the unreadable one still takes 100 /
        // 2 = 50 from its ratio as an empty gap, and 10x10 takes 100, 200 in all.
        Bitmap bitmap = new CollageExporter().composeBitmap(100, 1, Arrays.asList(crop(20, 10), missing, crop(10, 10)));
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void noTargetGoesToPicturesWithTheFormatSuffix() throws Exception {
        File file = new CollageExporter().saveComposite(50, 0, Collections.singletonList(crop(10, 10)), 90, Bitmap.CompressFormat.PNG, null);
        // Seventeen digits followed by the suffix that matches the format given.
        assertTrue(file.getName().matches("\\d{17}\\.png"));
        // With no target the file goes to the pictures folder that BackupFileSource gives for this
        // app.
        assertEquals(new BackupFileSource().getDir(AppContext.getContext(), Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.length() > 0);
    }

    @Test
    public void nothingToJoinGivesNoBitmap() {
        CollageExporter exporter = new CollageExporter();
        // Zero size, no crops and a zero ratio each give no bitmap; a null crop list also makes
        // saveComposite return null.
        assertNull(exporter.composeBitmap(0, 0, Collections.singletonList(new ImageCropView.CropResult("file:///a", 1f, true))));
        assertNull(exporter.composeBitmap(100, 0, Collections.emptyList()));
        assertNull(exporter.composeBitmap(100, 0, Collections.singletonList(new ImageCropView.CropResult("file:///a", 0f, true))));
        assertNull(exporter.saveComposite(100, 0, null, 80, null, new File(tmp.getRoot(), "x.jpg")));
    }
}
