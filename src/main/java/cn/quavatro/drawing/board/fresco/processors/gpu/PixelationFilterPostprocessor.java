/*
 * Builds a filter that walks the image in square blocks from the top-left corner. It averages each
 * block's channels and writes that average back over the block, in place in the pixel array.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Mosaic: square blocks of the given size in pixels, each filled with its average colour.
 */
public class PixelationFilterPostprocessor extends GPUFilterPostprocessor {

    public PixelationFilterPostprocessor(Context context, float pixel) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                // The size is rounded and held at 1 or more; a size of 1 leaves every pixel as it
                // was.
                int size = Math.max(1, Math.round(pixel));
                for (int by = 0; by < height; by += size) {
                    for (int bx = 0; bx < width; bx += size) {
                        // Blocks at the right and bottom edges are clipped: with width 10 and size
                        // 4 the columns split as 0–3, 4–7 and 8–9.
                        int ex = Math.min(width, bx + size), ey = Math.min(height, by + size);
                        long a = 0, r = 0, g = 0, b = 0;
                        for (int y = by; y < ey; y++) {
                            for (int x = bx; x < ex; x++) {
                                int c = pixels[y * width + x];
                                // The unsigned shift reads alpha as 0–255 rather than as a
                                // negative number.
                                a += c >>> 24;
                                r += (c >> 16) & 0xff;
                                g += (c >> 8) & 0xff;
                                b += c & 0xff;
                            }
                        }
                        int n = (ex - bx) * (ey - by);
                        // Alpha is averaged along with colour, and each average is truncated by
                        // integer division.
                        int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                        for (int y = by; y < ey; y++) {
                            for (int x = bx; x < ex; x++) {
                                pixels[y * width + x] = avg;
                            }
                        }
                    }
                }
            }
        });
    }
}
