/*
 * Blends two packed ARGB colors by interpolating each 8-bit channel on its own and packing the
 * results again.
 */
package utils;

/**
 * Blends two ARGB colors channel by channel.
 */
public class ColorEvaluator {

    public static int evaluate(float fraction, int startInt, int endInt) {
        // The unsigned shift keeps alpha in 0..255; fraction 0.5 from alpha 255 to 0 gives
        // round(127.5) = 128.
        int a = channel(fraction, startInt >>> 24, endInt >>> 24);
        int r = channel(fraction, (startInt >> 16) & 0xff, (endInt >> 16) & 0xff);
        int g = channel(fraction, (startInt >> 8) & 0xff, (endInt >> 8) & 0xff);
        int b = channel(fraction, startInt & 0xff, endInt & 0xff);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int channel(float fraction, int start, int end) {
        return Math.round(start + fraction * (end - start));
    }
}
