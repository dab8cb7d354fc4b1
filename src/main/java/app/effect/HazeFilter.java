package app.effect;

import android.graphics.Bitmap;

import app.image.filter.ImageFilter;

/**
 * Removes haze: each colour is taken back from a veil of white of strength d,
 * c' = (c - d) / (1 - d). The level (0..100) sets d up to 0.2, the same at every height.
 */
public class HazeFilter extends ImageFilter {

    public static final float MAX_DISTANCE = 0.2f;

    public HazeFilter(int level) {
        super(level);
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        float d = MAX_DISTANCE * intensity / 100f;
        int w = orig.getWidth(), h = orig.getHeight();
        int[] pixels = new int[w * h];
        orig.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (dehaze((c >> 16) & 0xff, d) << 16) | (dehaze((c >> 8) & 0xff, d) << 8) | dehaze(c & 0xff, d);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static int dehaze(int channel, float d) {
        float v = (channel / 255f - d) / (1f - d);
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
