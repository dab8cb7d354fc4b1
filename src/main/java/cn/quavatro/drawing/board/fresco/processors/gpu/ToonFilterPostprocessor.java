/*
 * Gives the image a cartoon look in one pass over the pixels. A pixel whose luminance edge
 * strength exceeds THRESHOLD turns black and keeps its alpha. Every other pixel has each colour
 * channel snapped to an even step by quantize.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Cartoon look: colours reduced to a few levels and strong edges outlined in black.
 */
public class ToonFilterPostprocessor extends GPUFilterPostprocessor {

    private static final float THRESHOLD = 0.2f;
    private static final float LEVELS = 10f;

    public ToonFilterPostprocessor(Context context) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                float[] edges = edges(luminances(pixels), width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int c = pixels[i];
                    if (edges[i] > THRESHOLD) {
                        pixels[i] = c & 0xff000000;
                        continue;
                    }
                    int r = quantize((c >> 16) & 0xff), g = quantize((c >> 8) & 0xff), b = quantize(c & 0xff);
                    pixels[i] = (c & 0xff000000) | r << 16 | g << 8 | b;
                }
            }
        });
    }

    private static int quantize(int channel) {
        // Maps the channel onto 0..LEVELS, rounds it to a whole step and scales it back to 0..1;
        // e.g. 200 gives 7.84, which rounds to 8 and becomes 0.8.
        return GPUImageFilter.channel(Math.round(channel / 255f * LEVELS) / LEVELS);
    }
}
