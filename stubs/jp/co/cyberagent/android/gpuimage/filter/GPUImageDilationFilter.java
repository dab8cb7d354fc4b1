// Stand-in for GPUImage's GPUImageDilationFilter: each channel takes the brightest value within
// the radius (1..4, as the library allows), which spreads light areas.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageDilationFilter extends GPUImageFilter {

    public final int radius;

    public GPUImageDilationFilter(int radius) {
        this.radius = Math.max(1, Math.min(4, radius));
    }

    /**
     * Dilates red, green and blue separately and keeps alpha; GPUImage's shader instead spreads
     * the red channel's maximum as opaque grey.
     */
    @Override
    public void apply(int[] pixels, int width, int height) {
        int[] across = new int[pixels.length];
        dilate(pixels, across, width, height, true);
        dilate(across, pixels, width, height, false);
    }

    public final void dilate(int[] src, int[] dst, int width, int height, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = src[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                for (int d = -radius; d <= radius; d++) {
                    int n = horizontal ? src[y * width + Math.max(0, Math.min(width - 1, x + d))]
                            : src[Math.max(0, Math.min(height - 1, y + d)) * width + x];
                    r = Math.max(r, (n >> 16) & 0xff);
                    g = Math.max(g, (n >> 8) & 0xff);
                    b = Math.max(b, n & 0xff);
                }
                dst[y * width + x] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
    }
}
