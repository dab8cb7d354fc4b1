// Stand-in for Fresco's com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor.
package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs the bitmap in place with a box blur of the given radius, run the given number of times.
 */
public class IterativeBoxBlurPostProcessor extends BasePostprocessor {

    private final int iterations;
    private final int blurRadius;

    /**
     * Fresco's constructor rejects an iteration count or blur radius that is not positive, but
     * this stub accepts any value.
     */
    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = iterations;
        this.blurRadius = blurRadius;
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int i = 0; i < iterations; i++) {
            blur(pixels, temp, width, height, 1, width);
            blur(temp, pixels, height, width, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One pass along lines of the given length; step walks a line, lineStep moves to the next.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = blurRadius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -blurRadius; i <= blurRadius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int removed = in[start + clamp(i - blurRadius, length) * step];
                int added = in[start + clamp(i + blurRadius + 1, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : Math.min(i, length - 1);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("i" + iterations + "r" + blurRadius);
    }
}
