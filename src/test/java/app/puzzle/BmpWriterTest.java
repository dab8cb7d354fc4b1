/*
 * Checks that BmpWriter turns a Bitmap into an uncompressed 24-bit BMP file and fills in its
 * header fields. The first test writes a 5x2 bitmap and reads the file back to check the header,
 * the row order, the byte order within each pixel and the row offsets. The second test opens and
 * closes a writer without writing pixels and checks the size the writer worked out for rows that
 * need no padding.
 */
package app.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BmpWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bitmapIsWrittenAsBottomUpBgrRowsPaddedToFourBytes() throws Exception {
        // Five pixels at 3 bytes each make a 15-byte row, which is padded to 16, so 2 rows take 32
        // bytes and the file is 54 + 32 = 86 bytes.
        Bitmap bitmap = Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFFFF0000);
        bitmap.setPixel(4, 1, 0xFF0000FF);
        // The alpha of 0x80 is not written, because each pixel keeps only its three colour bytes
        // in the file.
        bitmap.setPixel(1, 1, 0x80123456);
        File file = tmp.newFile("p.bmp");

        BmpWriter writer = new BmpWriter();
        writer.open(5, 2, file.getPath());
        writer.writePixels(bitmap);
        writer.close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(86, bytes.length);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('B', bytes[0]);
        assertEquals('M', bytes[1]);
        // The header fields are little-endian: the file size is at offset 2, the pixel data offset
        // at 10, the width and height at 18 and 22, the bit count at 28 and the pixel data size at
        // 34, which is 2 rows × 16 = 32.
        assertEquals(86, header.getInt(2));
        assertEquals(54, header.getInt(10));
        assertEquals(5, header.getInt(18));
        assertEquals(2, header.getInt(22));
        assertEquals(24, header.getShort(28));
        assertEquals(32, header.getInt(34));
        // The bottom row comes first: pixel (1,1) without alpha, then (4,1) and one padding byte.
        assertArrayEquals(new byte[]{0x56, 0x34, 0x12}, slice(bytes, 57, 3));
        // Pixel (4,1) starts at 54 + 4 × 3 = 66, and pure blue is stored as B, G, R, so its bytes
        // are FF 00 00.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 0, (byte) 0xFF}, slice(bytes, 66, 4));
        // The top row starts after the 16-byte bottom row, at 54 + 16 = 70, so pixel (0,0), which
        // is red, reads back as 00 00 FF.
        assertArrayEquals(new byte[]{0, 0, (byte) 0xFF}, slice(bytes, 70, 3));
    }

    @Test
    public void rowsWithoutRemainderGetNoPadding() throws Exception {
        BmpWriter writer = new BmpWriter();
        writer.open(4, 3, tmp.newFile().getPath());
        writer.close();
        assertEquals(false, writer.hasPadding);
        // Four pixels give a 12-byte row, which is already a multiple of 4, so 3 rows add 36 bytes
        // to the 54-byte header.
        assertEquals(54 + 36, writer.fileSize);
    }

    private static byte[] slice(byte[] bytes, int from, int length) {
        byte[] part = new byte[length];
        System.arraycopy(bytes, from, part, 0, length);
        return part;
    }
}
