package app.drawing2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import app.drawing.model.CropParams;
import app.image.filter.FilterFactory;
import app.image.filter.ImageFilter;
import app.resources.AppContext;
import io.reactivex.rxjava3.disposables.Disposable;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import app.text.ImageModel;

/**
 * Image layer that the editors work with: it replaces, crops, rounds and filters the picture of an
 * image element and clips the picture to the element's rounded corners.
 */
public class ImageLayer<T extends ImageModel> extends ImageLayer2<T> {

    public final Path clipPath = new Path();
    public final RectF clipRect = new RectF();

    public ImageLayer(@NonNull T model) {
        super(model);
    }

    @Override
    public T getData() {
        return getModel();
    }

    public T getImage() {
        return getModel();
    }

    public T getBean() {
        return getModel();
    }

    public T getSettings() {
        return getModel();
    }

    @Override
    public T getProperties() {
        return getModel();
    }

    /**
     * Shows a new picture with the crop that produced it. A null uri clears the picture.
     */
    public void setImage(String uri, CropParams crop) {
        if (!TextUtils.isEmpty(uri)) {
            getModel().setOrigin_uri(uri);
        }
        applyUrl(uri, crop);
    }

    public void setImageUri(String uri, CropParams crop) {
        setImage(uri, crop);
    }

    public void setCroppedImage(String uri, CropParams crop) {
        applyUrl(uri, crop);
    }

    public void setSource(String uri, CropParams crop) {
        setImage(uri, crop);
    }

    /**
     * Shows the picture a crop produced, keeping the original it was cut from.
     */
    public void applyCrop(String uri, CropParams crop) {
        applyUrl(uri, crop);
    }

    /**
     * Swaps the shown picture and its crop, keeping the original the picture was cut from.
     */
    public void applyUrl(String uri, CropParams crop) {
        getModel().setUri(uri, crop);
        loadImage(uri);
        notifyChanged(true);
    }

    /**
     * Sets the uri of the shade (mask) the picture is cut out with; null removes it.
     */
    public void setShape(String shade) {
        if (!TextUtils.equals(shade, getModel().getShade())) {
            getModel().setShade(shade);
            notifyChanged(false);
        }
    }

    public void setMaskUri(String shade) {
        setShape(shade);
    }

    /**
     * The resource that segmentation of this picture is asked for: the given (resolved) uri, or
     * the picture's own uri when none is given.
     */
    public String buildSegmentRequest(String uri) {
        return TextUtils.isEmpty(uri) ? getModel().getUri() : uri;
    }

    public void setRounding(float tl, float tr, float bl, float br) {
        if (getModel() instanceof app.text.ImageLayer) {
            ((app.text.ImageLayer) getModel()).setRounding(tl, tr, bl, br);
            notifyChanged(false);
        }
    }

    public void setFilter(String filter, int value) {
        if (getModel() instanceof app.text.ImageLayer) {
            ((app.text.ImageLayer) getModel()).setFilter(filter, value);
            redecode();
            notifyChanged(false);
        }
    }

    /**
     * Removes every adjustment from the picture.
     */
    public void clearAdjust() {
        if (getModel() instanceof app.text.ImageLayer) {
            ((app.text.ImageLayer) getModel()).getAdjust().clear();
            redecode();
            notifyChanged(false);
        }
    }

    /**
     * Sets an adjustment of the picture ("Brightness", "Contrast", ...) to its stored value 0..100
     * and decodes the picture again with it.
     */
    public void setAdjust(String key, int value) {
        if (getModel() instanceof app.text.ImageLayer) {
            ((app.text.ImageLayer) getModel()).setAdjust(key, value);
            redecode();
            notifyChanged(false);
        }
    }

    public void removeAdjust(String key) {
        if (getModel() instanceof app.text.ImageLayer) {
            ((app.text.ImageLayer) getModel()).removeAdjust(key);
            redecode();
            notifyChanged(false);
        }
    }

    /**
     * Decodes the picture and runs the element's filter and adjustments over it.
     */
    @Override
    public Bitmap decodeBitmap(Uri uri, Disposable disposable) {
        Bitmap bitmap = super.decodeBitmap(uri, disposable);
        if (bitmap == null || !(getModel() instanceof app.text.ImageLayer)) {
            return bitmap;
        }
        app.text.ImageLayer model = (app.text.ImageLayer) getModel();
        if (model.isFiltesValid()) {
            ImageFilter filter = FilterFactory.createFilter(model.getFilter(), model.getFilter_val());
            if (filter != null) {
                Bitmap source = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (source != bitmap) {
                    bitmap.recycle();
                }
                bitmap = filter.process(source);
            }
        }
        GPUImageFilterGroup group = FilterFactory.buildFilterChain(model.getAdjust());
        if (group != null && bitmap != null) {
            GPUImage image = new GPUImage(AppContext.getContext());
            image.setImage(bitmap);
            image.setFilter(group);
            Bitmap adjusted = image.getBitmapWithFilterApplied();
            if (adjusted != null && adjusted != bitmap) {
                bitmap.recycle();
                bitmap = adjusted;
            }
        }
        return bitmap;
    }

    /**
     * Decodes the picture again with the element's filter and adjustments; loadImage drops the
     * fill of a new picture, so the fill (tint) of this one is kept.
     */
    public void redecode() {
        app.attr.FillSource fill = getModel().getShader();
        loadImage(getModel().getUri());
        getModel().setShader(fill);
    }

    /**
     * Places the image in the given box, as a stand-alone view does.
     */
    public void setFrame(int left, int top, int right, int bottom) {
        getModel().resize(left, top, right - left, bottom - top);
        refresh();
        loadImage(getModel().getUri());
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, T layer, Paint paint, Map<String, String> valArray) {
        float[] r = layer instanceof app.text.ImageLayer ? ((app.text.ImageLayer) layer).getRounding() : null;
        if (r == null || (r[0] <= 0 && r[1] <= 0 && r[2] <= 0 && r[3] <= 0)) {
            super.drawContent(canvas, fullRender, layer, paint, valArray);
            return;
        }
        clipRect.set(0, 0, layer.getContentW(), layer.getContentH());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, new float[]{r[0], r[0], r[1], r[1], r[3], r[3], r[2], r[2]}, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.drawContent(canvas, fullRender, layer, paint, valArray);
        canvas.restoreToCount(save);
    }
}
