// Stand-in for GPUImage's GPUImageFilter: the base filter passes pixels through unchanged;
// subclasses change each pixel's colour in applyColor or the whole image in apply.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    /**
     * Filters ARGB pixels in place. The default works pixel by pixel through applyColor.
     */
    public void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            rgb[0] = ((c >> 16) & 0xff) / 255f;
            rgb[1] = ((c >> 8) & 0xff) / 255f;
            rgb[2] = (c & 0xff) / 255f;
            applyColor(rgb);
            pixels[i] = (c & 0xff000000) | (channel(rgb[0]) << 16) | (channel(rgb[1]) << 8) | channel(rgb[2]);
        }
    }

    /**
     * Changes one colour, channels 0..1; the base filter keeps it.
     */
    public void applyColor(float[] rgb) {
    }

    public static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255f)));
    }

    public static float luminance(float[] rgb) {
        return rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f;
    }
}
