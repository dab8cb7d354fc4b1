/*
 * Linear interpolation and clamping of animation values.
 */
package utils;

/**
 * Number helpers of the keyframe animations.
 */
public class MiscUtils {

    public static float lerp(float a, float b, float percentage) {
        return a + percentage * (b - a);
    }

    public static int lerpInt(int a, int b, float percentage) {
        // The cast truncates toward zero, so lerpInt(0, 3, 0.5f) gives 1, not 2.
        return (int) (a + percentage * (b - a));
    }

    public static float clamp(float number, float min, float max) {
        return Math.max(min, Math.min(max, number));
    }
}
