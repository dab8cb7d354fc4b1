/*
 * Writes an uncompressed 24-bit BMP file from an Android Bitmap. open must come first: it computes
 * the padded row size, writes the 54-byte file and DIB header, and opens the stream that
 * writePixels and close use. writePixels must get a bitmap of the size given to open, since the
 * header's sizes come from open's arguments.
 */
package app.puzzle;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BmpWriter {
    public static final int ALIGNMENT = 4;
    public static final int BYTES_PER_PIXEL = 3;

    public FileOutputStream output;
    public int rowBytes;
    public int fileSize;
    public int pixelDataSize;
    public byte[] rowPadding;
    public boolean hasPadding;

    /**
     * Uses little-endian order, as BMP fields require: 54 gives the bytes 54, 0, 0, 0.
     */
    public static byte[] intToBytes(int val) throws IOException
    {
        byte[] buffer = new byte[4];

        buffer[0] = (byte) (val & 0x000000FF);
        buffer[1] = (byte) ((val & 0x0000FF00) >> 8);
        buffer[2] = (byte) ((val & 0x00FF0000) >> 16);
        buffer[3] = (byte) ((val & 0xFF000000) >> 24);

        return buffer;
    }

    public static byte[] shortToBytes(short val)
            throws IOException
    {
        byte[] buffer = new byte[2];

        buffer[0] = (byte) (val & 0x00FF);
        buffer[1] = (byte) ((val & 0xFF00) >> 8);

        return buffer;
    }

    public void close() throws IOException {
        output.close();
    }

    public void writePixels(Bitmap source)
            throws IOException
    {
        ByteBuffer buffer;
        int height = source.getHeight();
        int width = source.getWidth();
        int pixels[] = new int[width * height];
        int offset = width * (height - 1);
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        buffer = ByteBuffer.allocate((rowBytes + (hasPadding ? rowPadding.length : 0)) * height);
        // Rows go from the last bitmap row upward, because a positive BMP height means bottom-up
        // storage, so offset starts at width * (height - 1).
        for (int i = height; i > 0; i--) {
            for (int j = offset; j < (width + offset); j++) {
                // Each ARGB pixel is written as blue, green, red, and alpha is dropped.
                buffer.put((byte) (pixels[j] & 0xFF));
                buffer.put((byte) ((pixels[j] & 0xFF00) >> 8));
                buffer.put((byte) ((pixels[j] & 0xFF0000) >> 16));
            }

            if (hasPadding) {
                buffer.put(rowPadding);
            }

            offset -= width;
        }

        output.write(buffer.array());
    }

    public void open(int width, int height, String outputFile)
            throws IOException
    {
        rowPadding = null;
        hasPadding = false;
        rowBytes = width * BYTES_PER_PIXEL;

        // Rows must be multiples of 4 bytes. Width 5 gives 15 bytes, so 1 padding byte and a
        // 16-byte stride; with height 2 the pixel data is 32 bytes and the file is 86.
        if ((rowBytes % ALIGNMENT) > 0) {
            hasPadding = true;
            rowPadding = new byte[ALIGNMENT - (rowBytes % ALIGNMENT)];

            for (int i = 0; i < rowPadding.length; i++) {
                rowPadding[i] = (byte) 0xFF;
            }
        }

        pixelDataSize = ((rowBytes + (hasPadding ? rowPadding.length : 0)) * height);
        fileSize = 54 + pixelDataSize;

        ByteBuffer header = ByteBuffer.allocate(54);
        header.put((byte) 'B');
        header.put((byte) 'M');
        header.put(intToBytes(fileSize));
        header.put(shortToBytes((short) 0));
        header.put(shortToBytes((short) 0));
        header.put(intToBytes(54));

        // DIB Header
        header.put(intToBytes(40));
        // When the padding is 3 bytes (width 3 gives 9 bytes per row), the header records width 4,
        // so the three 0xFF padding bytes are read as one extra pixel.
        header.put(intToBytes(width + ( (hasPadding && rowPadding.length == 3) ? 1 : 0)));
        header.put(intToBytes(height));
        header.put(shortToBytes((short) 1));
        header.put(shortToBytes((short) 24));
        header.put(intToBytes(0));
        header.put(intToBytes(pixelDataSize));
        header.put(intToBytes(0));
        header.put(intToBytes(0));
        header.put(intToBytes(0));
        header.put(intToBytes(0));

        output = new FileOutputStream(outputFile);
        output.write(header.array());
    }
}
