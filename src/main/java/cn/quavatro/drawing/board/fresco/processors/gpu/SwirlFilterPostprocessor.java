package cn.quavatro.drawing.board.fresco.processors.gpu;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Twists the image around a centre (fractions of the size); the twist is strongest at the centre
 * and fades out at the radius (a fraction of the size). The angle sets how far it turns.
 */
public class SwirlFilterPostprocessor extends GPUFilterPostprocessor {

    public SwirlFilterPostprocessor(Context context, float radius, float angle, PointF center) {
        super(context, new GPUImageFilter() {
            @Override
            public void apply(int[] pixels, int width, int height) {
                int[] source = pixels.clone();
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        float dx = (float) x / width - center.x, dy = (float) y / height - center.y;
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        if (dist >= radius) continue;
                        float percent = (radius - dist) / radius;
                        double theta = percent * percent * angle * 8.0;
                        double s = Math.sin(theta), c = Math.cos(theta);
                        float sx = (float) (dx * c - dy * s) + center.x, sy = (float) (dx * s + dy * c) + center.y;
                        int px = Math.max(0, Math.min(width - 1, (int) (sx * width)));
                        int py = Math.max(0, Math.min(height - 1, (int) (sy * height)));
                        pixels[y * width + x] = source[py * width + px];
                    }
                }
            }
        });
    }
}
