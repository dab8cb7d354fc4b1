/*
 * Builds the filter in two passes over the pixel array. The first pass fills four summed-area
 * tables, three for the colour channels and one for the squared channels. The second pass scores
 * the four corner squares of each pixel by their colour variance. Results go into a separate array
 * that is copied back at the end.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Kuwahara oil-paint look: each pixel takes the mean colour of whichever of the four squares of
 * the given radius at its corners varies least. Sums over the image make each square cost the
 * same whatever its size.
 */
public class KuawaharaFilterPostprocessor extends GPUFilterPostprocessor {

    public KuawaharaFilterPostprocessor(Context context, int radius) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                int sw = width + 1;
                // Summed-area tables of each channel and of the squared channels, one row and
                // column of zeros in front.
                long[][] sums = new long[4][sw * (height + 1)];
                for (int y = 0; y < height; y++) {
                    long r = 0, g = 0, b = 0, sq = 0;
                    for (int x = 0; x < width; x++) {
                        int c = pixels[y * width + x];
                        int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
                        r += cr;
                        g += cg;
                        b += cb;
                        // The squares of the three channels are added together, at most 3 × 255²
                        // for one pixel.
                        sq += cr * cr + cg * cg + cb * cb;
                        int i = (y + 1) * sw + x + 1, above = y * sw + x + 1;
                        // Each cell adds its row's running sum to the cell above, so cell (x+1,
                        // y+1) holds the total over every pixel whose column is ≤ x and whose row
                        // is ≤ y.
                        sums[0][i] = sums[0][above] + r;
                        sums[1][i] = sums[1][above] + g;
                        sums[2][i] = sums[2][above] + b;
                        sums[3][i] = sums[3][above] + sq;
                    }
                }
                // A radius below 1 is treated as 1.
                int r = Math.max(1, radius);
                int[] result = new int[pixels.length];
                long[] s = new long[4];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        double best = Double.MAX_VALUE;
                        int color = 0;
                        for (int q = 0; q < 4; q++) {
                            // Bit 0 of q picks left or right of x, and bit 1 picks above or below
                            // y. Squares are clipped at the image edge: at x = 0 with r = 2 the
                            // left squares are one column wide, and n counts only the pixels
                            // inside.
                            int x0 = (q & 1) == 0 ? Math.max(0, x - r) : x;
                            int x1 = (q & 1) == 0 ? x : Math.min(width - 1, x + r);
                            int y0 = (q & 2) == 0 ? Math.max(0, y - r) : y;
                            int y1 = (q & 2) == 0 ? y : Math.min(height - 1, y + r);
                            int n = (x1 - x0 + 1) * (y1 - y0 + 1);
                            for (int k = 0; k < 4; k++) {
                                long[] t = sums[k];
                                // The rectangle sum comes from four table corners by inclusion and
                                // exclusion; the zero row and column make x0 or y0 = 0 work
                                // without special cases.
                                s[k] = t[(y1 + 1) * sw + x1 + 1] - t[y0 * sw + x1 + 1] - t[(y1 + 1) * sw + x0] + t[y0 * sw + x0];
                            }
                            double mr = (double) s[0] / n, mg = (double) s[1] / n, mb = (double) s[2] / n;
                            // The mean of the squares minus the square of the mean, added over the
                            // three channels.
                            double variance = (double) s[3] / n - (mr * mr + mg * mg + mb * mb);
                            // The strict comparison keeps the earliest square on ties, in the
                            // order top-left, top-right, bottom-left, bottom-right.
                            if (variance < best) {
                                best = variance;
                                color = (int) mr << 16 | (int) mg << 8 | (int) mb;
                            }
                        }
                        // Alpha comes from the original pixel; only the colour channels are
                        // replaced, using the means truncated to whole values.
                        result[y * width + x] = (pixels[y * width + x] & 0xff000000) | color;
                    }
                }
                System.arraycopy(result, 0, pixels, 0, pixels.length);
            }
        });
    }
}
