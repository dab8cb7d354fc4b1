// Stand-in for GPUImage's GPUImageWhiteBalanceFilter: warms or cools the image for a colour
// temperature in kelvin (5000 keeps it) and shifts it towards green or magenta by tint.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    public static final float[] WARM = {0.93f, 0.54f, 0f};

    /** The mix towards the warm overlay: negative cools, positive warms. */
    public final float temperature;
    public final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature < 5000 ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f);
        this.tint = tint / 100f;
    }

    @Override
    public void applyColor(float[] rgb) {
        float y = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float i = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2];
        float q = 0.212f * rgb[0] - 0.523f * rgb[1] + 0.311f * rgb[2];
        q = Math.max(-0.5226f, Math.min(0.5226f, q + tint * 0.5226f * 0.1f));
        float r = y + 0.956f * i + 0.621f * q;
        float g = y - 0.272f * i - 0.647f * q;
        float b = y - 1.105f * i + 1.702f * q;
        float[] base = {r, g, b};
        for (int c = 0; c < 3; c++) {
            // overlay blend of the colour with the warm filter
            float processed = base[c] < 0.5f ? 2f * base[c] * WARM[c] : 1f - 2f * (1f - base[c]) * (1f - WARM[c]);
            rgb[c] = base[c] + (processed - base[c]) * temperature;
        }
    }
}
