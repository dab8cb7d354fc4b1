// Stand-in for GPUImage's GPUImageSharpenFilter: each pixel minus sharpness times its four
// neighbours, plus four times that of itself (-4..4, 0 keeps the image).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSharpenFilter extends GPUImageFilter {

    public final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        int[] src = pixels.clone();
        float center = 1f + 4f * sharpness;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = src[y * width + x];
                int l = src[y * width + Math.max(0, x - 1)], r = src[y * width + Math.min(width - 1, x + 1)];
                int t = src[Math.max(0, y - 1) * width + x], b = src[Math.min(height - 1, y + 1) * width + x];
                int out = c & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float v = ((c >> shift) & 0xff) * center - sharpness * (((l >> shift) & 0xff) + ((r >> shift) & 0xff) + ((t >> shift) & 0xff) + ((b >> shift) & 0xff));
                    out |= Math.max(0, Math.min(255, Math.round(v))) << shift;
                }
                pixels[y * width + x] = out;
            }
        }
    }
}
