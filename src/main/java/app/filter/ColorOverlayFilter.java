/*
 * Tints a bitmap with one color whose alpha comes from the filter level.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import app.image.filter.ImageFilter;

public class ColorOverlayFilter extends ImageFilter {
    public int overlayColor;

    public ColorOverlayFilter(int level, int color) {
        super(level);
        //等级换算为透明度，颜色只取RGB部分
        this.overlayColor =  ((int) (Math.max(Math.min(level, 100), 0) * 2.55f) << 24) | (color & 0x00FFFFFF);
    }

    @Override
    public String cacheKey() {
        // Prefixing the packed color keeps overlays with equal levels but different colors from
        // sharing a cache key.
        return overlayColor + "_" + super.cacheKey();
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        Bitmap bitmap = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP applies the overlay only where the original has pixels, so its transparent
        // areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(orig, 0, 0, paint);
        return bitmap;
    }
}
