/*
 * Base for bitmap filters: subclasses implement transform, and process runs it and recycles the
 * input whenever a different bitmap comes back, so callers must use only the returned one.
 */
package app.image.filter;

import android.graphics.Bitmap;

/**
 * 图片处理基类
 */
public abstract class ImageFilter {

    public final int intensity;

    public ImageFilter(int intensity) {
        this.intensity = intensity;
    }

    public String cacheKey(){
        return getClass().getName() + "_" + this.intensity;
    }

    public final Bitmap process(Bitmap bitmap) {
        Bitmap result = transform(bitmap);
        if (result != bitmap) {
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        return result;
    }

    public abstract Bitmap transform(Bitmap bitmap);
}
