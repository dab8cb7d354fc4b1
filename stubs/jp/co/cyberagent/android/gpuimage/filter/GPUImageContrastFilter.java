// Stand-in for GPUImage's GPUImageContrastFilter: stretches each channel about the middle grey by
// contrast (0..4, 1 keeps the image).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    public final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void applyColor(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
        }
    }
}
