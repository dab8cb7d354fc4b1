/*
 * Declares a nested CachedPaint type whose constructor creates a TextPaint without keeping a
 * reference to it.
 */
package app.text2;

import android.text.TextPaint;

public class TextPaintHolder {

    public static class CachedPaint {
        public CachedPaint() {
            new TextPaint();
        }
    }

}
