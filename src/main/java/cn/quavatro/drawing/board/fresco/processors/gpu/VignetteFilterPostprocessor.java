/*
 * Blends each pixel towards the vignette colour by its distance from the centre, and keeps its
 * alpha. Distances use x over width and y over height, so on a non-square image the fade follows
 * an ellipse, not a circle.
 */
package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Darkens the image towards its edges: from the start distance to the end distance around the
 * centre (fractions of the size) the colours fade into the vignette colour (r, g, b, 0..1).
 */
public class VignetteFilterPostprocessor extends GPUFilterPostprocessor {

    public VignetteFilterPostprocessor(Context context, PointF center, float[] color, float start, float end) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                float[] rgb = new float[3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        float dx = (float) x / width - center.x, dy = (float) y / height - center.y;
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        // t is 0 up to start, 1 from end on and linear between; the smoothstep
                        // curve below eases both ends. E.g. start 0.3, end 0.7 and dist 0.5 give t
                        // 0.5 and percent 0.5.
                        float t = Math.max(0f, Math.min(1f, (dist - start) / (end - start)));
                        float percent = t * t * (3f - 2f * t);
                        int i = y * width + x, c = pixels[i];
                        rgb[0] = ((c >> 16) & 0xff) / 255f;
                        rgb[1] = ((c >> 8) & 0xff) / 255f;
                        rgb[2] = (c & 0xff) / 255f;
                        for (int k = 0; k < 3; k++) {
                            // A percent of 0 keeps the pixel's colour, and 1 replaces it with the
                            // vignette colour.
                            rgb[k] += (color[k] - rgb[k]) * percent;
                        }
                        pixels[i] = (c & 0xff000000) | channel(rgb[0]) << 16 | channel(rgb[1]) << 8 | channel(rgb[2]);
                    }
                }
            }
        });
    }
}
