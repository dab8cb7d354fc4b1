/*
 * Adapts a GPUImage filter to the app's ImageFilter, rendering through a new GPUImage instance on
 * each transform call.
 */
package app.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import app.resources.AppContext;
import app.image.filter.ImageFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GpuImageFilter extends ImageFilter {
    public GPUImageFilter filter;

    public GpuImageFilter(int level, GPUImageFilter filter) {
        super(level);
        this.filter = filter;
    }

    @Override
    public String cacheKey() {
        StringBuilder builder = new StringBuilder().append(super.cacheKey());
        builder.append('_');
        // A null filter appends the text "null"; otherwise only the wrapped filter's class name is
        // added.
        builder.append(filter == null ? null : filter.getClass().getName());
        return builder.toString();
    }

    public <T> T getFilter() {
        // Unchecked cast: the caller's expected type decides T, and a mismatch shows up as a
        // ClassCastException where the result is used.
        return (T) filter;
    }

    @Override
    public Bitmap transform(Bitmap orig) {
        if (filter == null) {
            // Without a filter, the input bitmap itself is returned rather than a new one.
            return orig;
        }
        GPUImage gpuImage = new GPUImage(AppContext.getContext());
        gpuImage.setImage(orig);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

}
