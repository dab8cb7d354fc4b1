package cn.quavatro.base.utills;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Whether text on this color should be dark: true for light colors, by their perceived
     * brightness (0.299 R + 0.587 G + 0.114 B) above the middle of the range.
     */
    public static boolean isTextColorDark(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness > 127.5;
    }
}
