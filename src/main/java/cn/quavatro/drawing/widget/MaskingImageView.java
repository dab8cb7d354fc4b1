/*
 * Cuts the view's image to a mask that is loaded by uri. setUri starts a load through BitmapResult
 * with the view's MaskSubscriber, and the result comes back to setMaskData. setMaskData keeps a
 * valid PathIcon as a PathShade clip or a live Bitmap as an alpha mask, then invalidates. onDraw
 * either clips the drawing to the shade's path or draws the image and then applies the mask's
 * alpha to it. Detaching drops the mask, the uri and the subscriber, so the next setUri starts
 * over.
 */
package cn.quavatro.drawing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.icon.PathIcon;
import app.image.BitmapResult;
import cache.ServiceRegistry;
import cache.WeakDisposableObserver;
import svg.PathShade;

/**
 * An image view whose image is cut to a mask loaded from uri: a vector mask clips the drawing, a
 * bitmap mask keeps the image only where the mask has alpha. Without a uri the image shows whole;
 * with a uri whose mask has not loaded yet, nothing is drawn.
 */
public class MaskingImageView extends ImageView {
    public Paint paint;
    public MaskSubscriber subscriber;
    public String uri;
    /**
     * Holds a PathShade, a Bitmap or null; onDraw picks its way of masking by this type.
     */
    public Object maskData;

    public MaskingImageView(@NonNull Context context) {
        super(context);
    }

    public MaskingImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskingImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        return paint;
    }

    public void setMaskData(Object data) {
        if (data instanceof PathIcon && ((PathIcon) data).isValid()) {
            // A clip only limits where drawing lands, so no separate layer is needed.
            setLayerType(LAYER_TYPE_NONE, null);
            maskData = new PathShade((PathIcon) data);
        } else if (data instanceof Bitmap && !((Bitmap) data).isRecycled()) {
            // DST_IN must only mask this view's own pixels, so they go to their own layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskData = data;
        } else {
            // Null, an invalid icon, a recycled bitmap or any other type clears the mask, and
            // while a uri is set onDraw then draws nothing.
            maskData = null;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(uri)) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width < 1 || height < 1 || maskData == null) {
            return;
        }
        int ww = width - getPaddingLeft() - getPaddingRight();
        int hh = height - getPaddingTop() - getPaddingBottom();
        if (maskData instanceof PathShade) {
            PathShade shade = (PathShade) maskData;
            // The shade is sized to the content box; e.g. a 100 by 80 view with 10 px padding on
            // every side gives 80 by 60.
            shade.setSize(ww, hh);
            int save = canvas.save();
            // The path is in content coordinates, so the clip is set at the padding origin and the
            // canvas is then moved back; the clip stays while super.onDraw draws as usual.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.clipPath(shade.getPath(), Region.Op.INTERSECT);
            canvas.translate(-getPaddingLeft(), -getPaddingTop());
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            Bitmap mask = (Bitmap) maskData;
            super.onDraw(canvas);
            if (!mask.isRecycled()) {
                Paint paint = getPaint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // DST_IN keeps the drawn image only as far as the mask is opaque, and the whole
                // mask is stretched over the content box.
                canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                        new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom()), paint);
                paint.setXfermode(null);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Forgetting the uri lets the same uri load again once the view is attached anew.
        maskData = null;
        uri = null;
        if (subscriber != null) {
            subscriber.release();
            subscriber = null;
        }
        super.onDetachedFromWindow();
    }

    public void setUri(String uri) {
        if (TextUtils.equals(this.uri, uri)) {
            return;
        }
        this.uri = uri;
        setMaskData(null);
        if (subscriber != null) {
            // An existing subscriber is disposed and then reused for the next load; the first
            // setUri creates it.
            subscriber.dispose();
        } else {
            subscriber = new MaskSubscriber(this);
        }
        if (!TextUtils.isEmpty(uri)) {
            ServiceRegistry.get(BitmapResult.class).load(uri).subscribe(subscriber);
        } else {
            setMaskData(null);
        }
    }

    public static class MaskSubscriber extends WeakDisposableObserver<Object, MaskingImageView> {

        public MaskSubscriber(MaskingImageView object) {
            super(object);
        }

        @Override
        public void accept(@NonNull MaskingImageView object, Object data) {
            object.setMaskData(data);
        }
    }
}
