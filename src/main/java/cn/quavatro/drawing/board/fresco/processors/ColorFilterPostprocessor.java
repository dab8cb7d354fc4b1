package cn.quavatro.drawing.board.fresco.processors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Lays a colour over the opaque parts of the image; the colour's alpha sets how strongly it
 * tints.
 */
public class ColorFilterPostprocessor extends BasePostprocessor {

    private final int color;

    public ColorFilterPostprocessor(int color) {
        this.color = color;
    }

    @Override
    public void process(Bitmap bitmap) {
        new Canvas(bitmap).drawColor(color, PorterDuff.Mode.SRC_ATOP);
    }
}
