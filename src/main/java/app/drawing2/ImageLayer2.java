/*
 * Shows a bitmap decoded from the model's uri, stretched to the content size, or a plain shaded
 * rectangle when the paint carries a shader. loadImage starts an asynchronous request:
 * ImageObserver.apply decodes the emitted Uri, and accept swaps the bitmap in and redraws.
 * prepareDraw decodes synchronously when nothing is loaded yet. Attaching loads the image,
 * detaching recycles it, and the bitmap is read and replaced only under the layer's lock.
 */
package app.drawing2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.editor.group.DrawingLayer;
import app.text.ImageModel;
import cache.ServiceRegistry;
import cache.WeakDisposableObserver;
import app.image.ImageRequest;
import app.manager.ServiceLocator;
import app.attr.FillSource;
import app.drawing.model.ImageSource;
import log.Logger;
import textlayout.BitmapDecoder;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.functions.Function;

import java.util.Map;

public class ImageLayer2<T extends ImageModel> extends Layer<T> {
    public Rect srcRect;
    public RectF dstRect;
    public Bitmap bitmap;
    private ImageObserver pendingObserver;

    public ImageLayer2(@NonNull T model) {
        super(model);
    }

    /**
     * Replaces the held bitmap and recycles the old one, unless the old one is the very object
     * being set again. Passing null recycles and clears it.
     */
    private synchronized void recycleAndSet(Bitmap newBitmap) {
        if (newBitmap == null) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) bitmap.recycle();
            }
            bitmap = null;
        } else {
            if (bitmap != null) {
                if (!bitmap.isRecycled() && bitmap != newBitmap) bitmap.recycle();
            }
            bitmap = newBitmap;
        }
    }

    public final void loadImage(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            ImageObserver bitmapObserver = new ImageObserver(this, uri);
            // A picture loaded by uri alone (the slicer's chosen image) becomes the element's own,
            // so the reload on attach or resize, the crop screen and the export all take it.
            if (!uri.equals(getModel().getUri())) {
                getModel().setUri(uri);
            }
            synchronized (this) {
                // Disposing the previous observer leaves only the latest request able to deliver a
                // bitmap. An older decode that finishes afterwards sees its disposable disposed
                // and recycles its result.
                if (pendingObserver != null) pendingObserver.dispose();
                pendingObserver = bitmapObserver;
                getModel().setShader(null);
                // The map step decodes on the thread that emits the Uri, and observeOn delivers
                // the result on an io scheduler thread. The synchronized swap and drawBitmap keep
                // that delivery from interleaving with a draw.
                ServiceRegistry.get(ImageRequest.class)
                        .observeUri(resolveText(uri))
                        .map(bitmapObserver)
                        .observeOn(Schedulers.io())
                        .subscribe(bitmapObserver);
            }
        } else {
            // An empty or null uri clears the model's uri, frees the bitmap and forces a redraw.
            getModel().setUri(null, null);
            recycleAndSet(null);
            invalidate(true);
        }
    }

    /**
     * 设置图片
     *
     * @param image 图片
     */
    public void setImage(ImageSource image) {
        // Missing or invalid images are ignored. Otherwise the model takes the image data, the
        // background turns transparent and any overlay is removed before loading.
        if (image == null || !image.isValid()) return;
        getModel().update(image);
        getModel().setBackground(Color.TRANSPARENT);
        setOverlay(null, false);
        loadImage(image.getUri());
        redraw();
        notifyUpdated();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSameKind(Layer layer) {
        return layer instanceof ImageLayer2;
    }

    @Override
    public void onAttach(LayerNode parent) {
        super.onAttach(parent);
        loadImage(getModel().getUri());
    }

    @Override
    public void onDetach(LayerNode parent) {
        recycleAndSet(null);
        super.onDetach(parent);
    }

    @Override
    public void onCommand(String cmd, int val) {
        // A zoom with value 1 reloads the image, because the decode size depends on the parent's
        // vertical scale.
        if ("zoom".equals(cmd) && val == 1) {
            if (!TextUtils.isEmpty(getModel().getUri())) loadImage(getModel().getUri());
        }
        super.onCommand(cmd, val);
    }

    @Override
    public boolean setValue(String uri) {
        // Both branches reload the image and true is always returned. loadImage itself also stores
        // the uri when it differs.
        if (!TextUtils.equals(uri, getModel().getUri())) {
            getModel().setUri(uri);
            loadImage(uri);
        } else {
            loadImage(uri);
        }
        return true;
    }

    @Override
    public void setMask(int mask) {
        super.setMask(mask);
        // Any nonzero mask removes the overlay and the picture, since loadImage(null) clears the
        // uri and the bitmap.
        if (mask != 0) {
            setOverlay(null, false);
            loadImage(null);
        }
    }

    @Override
    public void setFill(FillSource fill) {
        super.setFill(fill);
        // A color fill, or no fill, only needs a redraw. Any other fill type makes the background
        // transparent and drops the picture.
        if (fill == null || "color".equals(fill.getType())) {
            invalidate(true);
        } else {
            getModel().setBackground(Color.TRANSPARENT);
            loadImage(null);
        }
    }

    @Override
    public T getModel() {
        return super.getModel();
    }

    @Override
    public T exportModel() {
        T model = super.exportModel();
        model.computeOrigin_face_bound();
        return model;
    }

    public Bitmap decodeBitmap(Uri uri, Disposable disposable) {
        // The decode target is the content size times the parent's vertical scale, or 1 when
        // unattached: a 200 by 100 content area at scale 2 asks for 400 by 200. A request already
        // disposed returns null before decoding, and one disposed during decoding recycles its
        // result and returns null.
        if (disposable != null && disposable.isDisposed()) return null;
        float scale = parent() != null ? parent().getScaleY() : 1;
        DrawingLayer model = getModel();
        Bitmap decoded = uri != null
                ? ServiceLocator.get(BitmapDecoder.class).decode(uri, getModel().getContentW() * scale, model.getContentH() * scale, null)
                : null;
        if (disposable != null && disposable.isDisposed()) {
            if (decoded != null && !decoded.isRecycled()) decoded.recycle();
            return null;
        }
        if (disposable != null && disposable.isDisposed()) {
            if (decoded != null && !decoded.isRecycled()) decoded.recycle();
            return null;
        }
        return decoded;
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, T layer, Paint paint, Map<String, String> valArray) {
        // With a shader on the paint, the whole content rectangle is filled with it; otherwise the
        // bitmap is drawn.
        if (paint.getShader() != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, layer.getContentW(), layer.getContentH(), paint);
        } else {
            drawBitmap(canvas, layer, paint);
        }
    }

    public final synchronized void drawBitmap(Canvas canvas, T layer, Paint paint) {
        // The whole bitmap is mapped onto the content rectangle, so it takes the content's aspect
        // ratio. Both rects are created once and reused by later draws.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (srcRect == null) srcRect = new Rect();
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (dstRect == null) dstRect = new RectF();
            dstRect.set(0, 0, layer.getContentW(), layer.getContentH());
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public void prepareDraw(T layer) {
        super.prepareDraw(layer);
        // When no bitmap exists yet, the image is decoded on the calling thread with no
        // disposable, so the draw that follows already has it.
        if (bitmap == null && !TextUtils.isEmpty(layer.getUri())) {
            recycleAndSet(decodeBitmap(ServiceRegistry.get(ImageRequest.class).getUri(resolveText(layer.getUri())), null));
        }
    }

    /**
     * Acts both as the map function that decodes the Uri and as the subscriber that installs the
     * result. The uri field is used only in the error log.
     */
    public static class ImageObserver extends WeakDisposableObserver<Bitmap, ImageLayer2> implements Function<Uri, Bitmap> {
        public final String uri;

        public ImageObserver(ImageLayer2 layer, String uri) {
            super(layer);
            this.uri = uri;
        }

        @Override
        public Bitmap apply(@NonNull Uri uri) throws Exception {
            // get() can return null, and then nothing is decoded. A layer without a positive
            // content width and height also yields null.
            ImageLayer2 layer = get();
            if (layer == null) return null;
            if (layer.getModel().getContentW() > 0 && layer.getModel().getContentH() > 0) {
                return layer.decodeBitmap(uri, getDisposable());
            }
            return null;
        }

        @Override
        public void accept(@NonNull ImageLayer2 layer, Bitmap bitmap) {
            ImageLayer2.setBitmap(layer, bitmap);
            layer.redraw();
        }

        @Override
        public void onError(@NonNull Throwable error) {
            super.onError(error);
            Logger.debug("BitmapObserver onError 图片加载失败:" + error.getLocalizedMessage(), uri);
        }
    }

    private static void setBitmap(ImageLayer2 layer, Bitmap bitmap) {
        layer.recycleAndSet(bitmap);
    }
}
