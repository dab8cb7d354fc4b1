/*
 * Makes an image negative with an anonymous filter.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Turns the image into its negative.
 */
public class InvertFilterPostprocessor extends GPUFilterPostprocessor {

    public InvertFilterPostprocessor(Context context) {
        super(context, new GPUImageFilter() {
            @Override
            public void applyColor(float[] rgb) {
                for (int i = 0; i < 3; i++) {
                    // Each of the first three channel values becomes one minus itself; for
                    // example, 0.25 becomes 0.75.
                    rgb[i] = 1f - rgb[i];
                }
            }
        });
    }
}
