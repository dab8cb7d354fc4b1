/*
 * Brightens or darkens a decoded image by a fixed amount.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Changes the image's brightness by the given amount.
 */
public class BrightnessFilterPostprocessor extends GPUFilterPostprocessor {

    public BrightnessFilterPostprocessor(Context context, float brightness) {
        // The amount goes straight to the filter, which the shared base runs over the pixel array.
        super(context, new GPUImageBrightnessFilter(brightness));
    }
}
