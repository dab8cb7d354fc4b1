/*
 * Gives an image a sepia tone with an anonymous filter whose applyColor maps each colour through a
 * 3×3 matrix.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Old-photo brown tone; the intensity (0..1) blends from the original colours to full sepia.
 */
public class SepiaFilterPostprocessor extends GPUFilterPostprocessor {

    /**
     * Row i holds the weights of the input r, g and b for output channel i.
     */
    private static final float[] SEPIA = {
            0.3588f, 0.7044f, 0.1368f,
            0.2990f, 0.5870f, 0.1140f,
            0.2392f, 0.4696f, 0.0912f};

    public SepiaFilterPostprocessor(Context context, float intensity) {
        super(context, new GPUImageFilter() {
            @Override
            public void applyColor(float[] rgb) {
                // The inputs are copied first so later channels use the original values, not ones
                // already changed. For example, grey 0.5 becomes (0.6, 0.5, 0.4) at intensity 1.
                float r = rgb[0], g = rgb[1], b = rgb[2];
                for (int i = 0; i < 3; i++) {
                    float sepia = SEPIA[i * 3] * r + SEPIA[i * 3 + 1] * g + SEPIA[i * 3 + 2] * b;
                    rgb[i] = rgb[i] + (sepia - rgb[i]) * intensity;
                }
            }
        });
    }
}
