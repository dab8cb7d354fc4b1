/*
 * Blurs a bitmap by shrinking it, blurring the small copy and stretching the result back to the
 * original size; the level sets both the blur radius and the shrink factor.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import app.blur.RenderScriptBlur;
import app.blur.SoftwareBlur;
import app.resources.AppContext;
import app.image.filter.ImageFilter;

public class BlurFilter extends ImageFilter {

    public int radius;
    public int scale;

    public BlurFilter(int level) {
        super(level);
        //等级前50控制模糊半径，超过50的部分控制缩小倍数
        int radiusLevel = level;
        if (radiusLevel > 50) {
            radiusLevel = 50;
        }
        radius = (radiusLevel / 2);
        if (radius > 25) {
            radius = 25;
        }
        radius = Math.max(radius, 1);

        int scaleLevel = level - 50;
        if (scaleLevel < 0) {
            scaleLevel = 0;
        }
        scale = (scaleLevel / 5);
        if (scale > 10) {
            scale = 10;
        }
        scale = Math.max(scale, 1);
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        if (orig == null || orig.isRecycled()) {
            return null;
        }
        //缩放比例可以影响模糊度
        Bitmap scaled = Bitmap.createBitmap(orig.getWidth() / scale, orig.getHeight() / scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.scale(1f / scale, 1f / scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(orig, 0, 0, paint);

        Bitmap blur = null;
        // RenderScript is tried first; if it throws RSRuntimeException, the software blur runs on
        // the same scaled bitmap.
        try {
            blur = RenderScriptBlur.blur(AppContext.getContext(), scaled, radius);
        } catch (RSRuntimeException e) {
            blur = SoftwareBlur.blur(scaled, radius, true);
        }
        //因为是缩放的小图，需要拉大到与原图同比例
        Bitmap bitmap = Bitmap.createScaledBitmap(blur, orig.getWidth(), orig.getHeight(), true);
        // Only the small blurred copy is recycled here; the upscaled bitmap is returned to the
        // caller.
        blur.recycle();
        return bitmap;
    }
}
