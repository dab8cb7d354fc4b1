/*
 * Draws an image fetched by URL, which can arrive either as a Bitmap or as a vector PathIcon.
 * Loading is lazy: draw starts a load through the BitmapResult service only when there is a URL,
 * no image, fewer than two failures and no load in flight, and the drawable subscribes itself as
 * the observer. onSubscribe keeps the disposable, onNext stores the image and its size and
 * redraws, and onComplete or onError clear the disposable so a later draw can start again.
 * setImageUrl resets this state whenever the URL changes.
 */
package app.drawable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cache.ServiceRegistry;

import app.image.BitmapResult;

import app.icon.PathIcon;



public class RemoteImageDrawable extends Drawable implements Observer<Object> {

    public String imageUrl;
    public Object image;
    /**
     * Non-null and not disposed means a load is in flight, which draw uses to avoid starting a
     * second one.
     */
    public Disposable disposable;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int intrinsicWidth;
    public int intrinsicHeight;
    /**
     * Failed loads for the current URL; draw stops starting loads once this reaches 2, and
     * setImageUrl resets it to 0.
     */
    public int errorCount = 0;

    public RemoteImageDrawable() {

    }

    public RemoteImageDrawable(String url) {
        setImageUrl(url);
    }

    /**
     * Disposes any earlier subscription first so a stale result cannot replace the new one; with
     * no URL it clears the image and redraws instead of loading.
     */
    private void loadImage() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (imageUrl == null || imageUrl.isEmpty()) {
            if (image != null) {
                image = null;
                invalidateSelf();
            }
            return;
        }
        ServiceRegistry.get(BitmapResult.class).load(imageUrl).subscribe(this);
    }

    public final void drawBitmap(Canvas canvas, Rect bounds, Bitmap bitmap) {
        // Drawing a recycled bitmap makes Canvas throw, so it is skipped.
        if (bitmap.isRecycled()) {
            return;
        }
        // A null source rect draws the whole bitmap stretched to fill bounds.
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    /**
     * Expects the canvas to be translated already so bounds starts at 0,0, and scales the icon's
     * own coordinate space to fill it: a 24x24 icon in 48x96 bounds is scaled by 2 and 4.
     */
    public final void drawPathIcon(Canvas canvas, Rect bounds, PathIcon icon) {
        if (!icon.isValid()) {
            return;
        }
        // Saving and restoring keeps the scale from leaking into whatever the caller draws next.
        int saveCount = canvas.save();
        canvas.scale(bounds.width() * 1.0F / icon.getWidth(), bounds.height() * 1.0F / icon.getHeight());

        for (int i = 0, l = icon.getSegments().size(); i < l; i++) {
            PathIcon.Segment segment = icon.getSegments().get(i);
            // A fill colour of 0 means the segment has no fill.
            if (segment.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(segment.getFillColor());
                canvas.drawPath(segment.getPath(), paint);
            }
            if (segment.hasStroke()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(segment.stroke.color);
                paint.setStrokeWidth(segment.stroke.width);
                // A missing cap or join falls back to BUTT and MITER, so a previous segment's
                // setting never carries over on the shared paint.
                paint.setStrokeCap(segment.stroke.cap != null ? segment.stroke.cap : Paint.Cap.BUTT);
                paint.setStrokeJoin(segment.stroke.join != null ? segment.stroke.join : Paint.Join.MITER);
                if (segment.stroke.dashes != null && segment.stroke.dashes.length > 0) {
                    // A single dash value is used for both the on and off lengths: {4} becomes {4,
                    // 4}.
                    if (segment.stroke.dashes.length == 1) {
                        paint.setPathEffect(new DashPathEffect(new float[]{segment.stroke.dashes[0], segment.stroke.dashes[0]}, 0));
                    } else {
                        paint.setPathEffect(new DashPathEffect(segment.stroke.dashes, 0));
                    }
                } else {
                    // The paint is shared by all segments and the bitmap path, so the dash effect
                    // must be cleared for undashed strokes.
                    paint.setPathEffect(null);
                }
                canvas.drawPath(segment.getPath(), paint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setting the same URL again does nothing. It
     * starts no load itself: invalidateSelf triggers a draw, and draw starts the load.
     */
    public void setImageUrl(String imageUrl) {
        if (!TextUtils.equals(this.imageUrl, imageUrl)) {
            errorCount = 0;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
            this.intrinsicWidth = this.intrinsicHeight = 0;
            this.image = null;
            this.imageUrl = imageUrl;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Until an image arrives, or while bounds are empty, nothing is drawn and this pass may
        // only start a load.
        if (this.image == null || bounds.width() <= 0 || bounds.height() <= 0) {
            if (imageUrl != null && !imageUrl.isEmpty() && image == null && errorCount < 2
                    && (disposable == null || disposable.isDisposed())) {
                loadImage();
            }
        } else {
            // Moves the origin to the bounds' corner so both draw helpers work in local
            // coordinates from 0,0; the last line undoes the move.
            canvas.translate(bounds.left, bounds.top);
            if (image instanceof PathIcon) {
                drawPathIcon(canvas, bounds, (PathIcon) image);
            } else if (image instanceof Bitmap) {
                drawBitmap(canvas, new Rect(0, 0, bounds.width(), bounds.height()), (Bitmap) image);
            }
            canvas.translate(-bounds.left, -bounds.top);
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public @Nullable ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }

    /**
     * Before an image arrives this falls back to Drawable's default of -1, meaning no intrinsic
     * size.
     */
    @Override
    public int getIntrinsicHeight() {
        if (image != null) {
            return intrinsicHeight;
        }

        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (image != null) {
            return intrinsicWidth;
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onComplete() {
        // Clearing the disposable lets draw start a new load if the image is still missing.
        disposable = null;
    }

    @Override
    public void onError(Throwable e) {
        // Each failure counts toward the limit of 2 in draw, and clearing the disposable allows
        // one more attempt on the next draw.
        errorCount ++;
        this.disposable = null;
    }

    @Override
    public void onNext(Object value) {
        // A null value clears the image but leaves the previous intrinsic size in place.
        image = value;
        if (value != null) {
            if (value instanceof PathIcon) {
                this.intrinsicWidth = (int) ((PathIcon) value).getWidth();
                this.intrinsicHeight = (int) ((PathIcon) image).getHeight();
            } else if (value instanceof Bitmap) {
                this.intrinsicWidth = ((Bitmap) value).getWidth();
                this.intrinsicHeight = ((Bitmap) image).getHeight();
            }
        }
        invalidateSelf();
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void setAlpha(int alpha) {
        // Redraws only on an actual change, to avoid needless invalidation.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }
    }
}
