// Stand-in for GPUImage's GPUImageExposureFilter: multiplies each channel by 2 to the power of
// exposure (-10..10, 0 keeps the image).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {

    public final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public void applyColor(float[] rgb) {
        float factor = (float) Math.pow(2.0, exposure);
        for (int i = 0; i < 3; i++) {
            rgb[i] *= factor;
        }
    }
}
