/*
 * Runs a GPUImageFilter over a Fresco-decoded bitmap. process copies the pixels into an int array,
 * lets the filter change that array and writes the array back, so each subclass only chooses the
 * filter. Two static helpers work on such arrays: one turns pixels into luminances and the other
 * turns luminances into Sobel edge strengths.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the postprocessors that run a GPUImage filter over the decoded image's pixels.
 */
public abstract class GPUFilterPostprocessor extends BasePostprocessor {

    protected final Context context;
    private final GPUImageFilter filter;

    protected GPUFilterPostprocessor(Context context, GPUImageFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    @Override
    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One packed ARGB int per pixel, row after row, with a stride of w.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The filter changes the array itself; whatever it leaves there is written back to the
        // same bitmap.
        filter.apply(pixels, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Luminance (0..1) of each pixel.
     */
    static float[] luminances(int[] pixels) {
        float[] lum = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Alpha is ignored and the weights add up to 1; for example, 0xff00ff00 gives 0.7154
            // and white gives 1.
            lum[i] = (((c >> 16) & 0xff) * 0.2125f + ((c >> 8) & 0xff) * 0.7154f + (c & 0xff) * 0.0721f) / 255f;
        }
        return lum;
    }

    /**
     * Sobel edge strength (0..1) of each pixel's luminance, edges repeated.
     */
    static float[] edges(float[] lum, int w, int h) {
        float[] out = new float[lum.length];
        for (int y = 0; y < h; y++) {
            // Rows above and below are clamped, so pixels on the border reuse their own row; ym,
            // yc and yp are row start offsets.
            int ym = Math.max(0, y - 1) * w, yp = Math.min(h - 1, y + 1) * w, yc = y * w;
            for (int x = 0; x < w; x++) {
                int xm = Math.max(0, x - 1), xp = Math.min(w - 1, x + 1);
                float tl = lum[ym + xm], t = lum[ym + x], tr = lum[ym + xp];
                float l = lum[yc + xm], r = lum[yc + xp];
                float bl = lum[yp + xm], b = lum[yp + x], br = lum[yp + xp];
                float gx = -tl - 2f * l - bl + tr + 2f * r + br;
                float gy = -tl - 2f * t - tr + bl + 2f * b + br;
                // A sharp step from 0 to 1 between columns gives gx = 1 + 2 + 1 = 4, which is then
                // capped to 1.
                out[yc + x] = Math.min(1f, (float) Math.sqrt(gx * gx + gy * gy));
            }
        }
        return out;
    }
}
