package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Changes the image's contrast by the given amount.
 */
public class ContrastFilterPostprocessor extends GPUFilterPostprocessor {

    public ContrastFilterPostprocessor(Context context, float contrast) {
        super(context, new GPUImageContrastFilter(contrast));
    }
}
