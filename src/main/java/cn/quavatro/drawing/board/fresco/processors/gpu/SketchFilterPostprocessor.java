/*
 * Turns the image into a grey pencil sketch: each pixel becomes grey at one minus its edge
 * strength, so flat areas go light and strong edges dark, and its alpha stays as it was.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Pencil sketch: the image's edges drawn dark on white.
 */
public class SketchFilterPostprocessor extends GPUFilterPostprocessor {

    public SketchFilterPostprocessor(Context context) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                float[] edges = edges(luminances(pixels), width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int v = channel(1f - edges[i]);
                    pixels[i] = (pixels[i] & 0xff000000) | v << 16 | v << 8 | v;
                }
            }
        });
    }
}
