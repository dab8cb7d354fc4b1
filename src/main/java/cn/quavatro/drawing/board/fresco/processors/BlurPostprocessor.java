package cn.quavatro.drawing.board.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

import app.blur.SoftwareBlur;

/**
 * Blurs the decoded image in place by the given radius in pixels.
 */
public class BlurPostprocessor extends BasePostprocessor {

    private final Context context;
    private final int radius;

    public BlurPostprocessor(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        SoftwareBlur.blur(bitmap, radius, true);
    }
}
