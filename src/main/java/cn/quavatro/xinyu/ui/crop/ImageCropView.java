package cn.quavatro.xinyu.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

import app.icon.PathIcon;
import app.image.ImageRequest;
import app.manager.ServiceLocator;
import cache.ServiceRegistry;
import textlayout.BitmapDecoder;

/**
 * Shows an image, turned by a rotation, fitted into the view, with a crop frame over it that is
 * moved by dragging inside it and resized by its corners. With a positive ratio the frame keeps
 * that width-to-height ratio; -1 or 0 leave it free. The crop is reported as fractions of the
 * turned image's bounding box, the way BitmapDecoder cuts it.
 */
public class ImageCropView extends View {

    /**
     * A crop request and its answer: the image, the wanted ratio (and whether the user may change
     * it), an optional mask shown in the frame, and the chosen crop (fractions and rotation).
     */
    public static class CropResult implements Serializable {
        private static final long serialVersionUID = 1L;

        public String uri;
        public float ratio;
        public boolean lockRatio;
        public String masking;
        public float left = 0f;
        public float top = 0f;
        public float right = 1f;
        public float bottom = 1f;
        public float rotate;

        public CropResult(String uri, float ratio, boolean lockRatio) {
            this.uri = uri;
            this.ratio = ratio;
            this.lockRatio = lockRatio;
        }

        /**
         * Sets the crop, e.g. to open the crop screen where the user left off.
         */
        public CropResult crop(float left, float top, float right, float bottom, float rotate) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.rotate = rotate;
            return this;
        }

        public CropResult masking(String masking) {
            this.masking = masking;
            return this;
        }

        /**
         * Valid with an image and a non-empty crop.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(uri) && right > left && bottom > top;
        }
    }

    public static final int MAX_SIZE = 2048;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF imageRect = new RectF();
    public final RectF frame = new RectF();
    public final Matrix matrix = new Matrix();
    public CropResult config;
    public Bitmap bitmap;
    public Object masking;
    public float ratio = -1f;
    public float rotation;
    /** The frame to restore once the image is laid out, as fractions; null for the largest. */
    public float[] pendingFrame;
    public boolean frameReady;
    /** 0 none, 5 the whole frame, 1..4 the corners clockwise from the top left. */
    public int touchMode;
    public float lastX, lastY;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Starts loading the image of the config, or of uri when one is given in its place. Returns
     * false for a missing or invalid config.
     */
    public boolean load(CropResult config, String uri) {
        if (config == null || !config.isValid()) {
            return false;
        }
        this.config = config;
        this.ratio = config.ratio > 0 ? config.ratio : -1f;
        this.rotation = config.rotate;
        this.pendingFrame = new float[]{config.left, config.top, config.right, config.bottom};
        final String source = TextUtils.isEmpty(uri) ? config.uri : uri;
        if (!TextUtils.isEmpty(uri)) {
            config.uri = uri;
        }
        new Thread(() -> {
            Uri parsed = ServiceRegistry.get(ImageRequest.class).getUri(source);
            Bitmap decoded = ServiceLocator.get(BitmapDecoder.class).decode(parsed, MAX_SIZE, MAX_SIZE, null);
            post(() -> {
                if (this.config == config && source.equals(config.uri)) {
                    setBitmap(decoded);
                } else if (decoded != null && !decoded.isRecycled()) {
                    decoded.recycle();
                }
            });
        }, "ImageCropView").start();
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null && this.bitmap != bitmap && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        frameReady = false;
        layoutImage();
        invalidate();
    }

    /**
     * A positive ratio locks the frame to it and re-fits the frame; any other value frees it.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio > 0 ? ratio : -1f;
        if (frameReady && this.ratio > 0) {
            fitFrame(frame.centerX(), frame.centerY());
            invalidate();
        }
    }

    public void setBitmapRotation(int rotation) {
        float[] fractions = frameReady ? toFractions() : pendingFrame;
        this.rotation = rotation;
        pendingFrame = fractions;
        frameReady = false;
        layoutImage();
        invalidate();
    }

    /**
     * The mask drawn inside the frame: a Bitmap or a PathIcon; anything else clears it.
     */
    public void setMasking(Object data) {
        this.masking = data instanceof Bitmap || data instanceof PathIcon ? data : null;
        invalidate();
    }

    /**
     * The chosen crop, or null before the image is shown.
     */
    public CropResult crop() {
        if (config == null || bitmap == null || !frameReady) {
            return null;
        }
        float[] f = toFractions();
        CropResult result = new CropResult(config.uri, frame.width() / frame.height(), config.lockRatio);
        result.masking = config.masking;
        return result.crop(f[0], f[1], f[2], f[3], rotation);
    }

    public final float[] toFractions() {
        return new float[]{(frame.left - imageRect.left) / imageRect.width(), (frame.top - imageRect.top) / imageRect.height(),
                (frame.right - imageRect.left) / imageRect.width(), (frame.bottom - imageRect.top) / imageRect.height()};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (frameReady) {
            pendingFrame = toFractions();
            frameReady = false;
        }
        layoutImage();
    }

    /**
     * Fits the turned image's bounding box into the view, less a margin for the corner handles,
     * and places the frame.
     */
    public final void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.abs(Math.cos(radians)), sin = (float) Math.abs(Math.sin(radians));
        float boxW = bitmap.getWidth() * cos + bitmap.getHeight() * sin;
        float boxH = bitmap.getWidth() * sin + bitmap.getHeight() * cos;
        float margin = dp(16);
        float availW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float availH = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        float scale = Math.min(availW / boxW, availH / boxH);
        float cx = getPaddingLeft() + margin + availW / 2f, cy = getPaddingTop() + margin + availH / 2f;
        imageRect.set(cx - boxW * scale / 2f, cy - boxH * scale / 2f, cx + boxW * scale / 2f, cy + boxH * scale / 2f);
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(cx, cy);

        float[] f = pendingFrame;
        if (f != null && f[2] > f[0] && f[3] > f[1] && !(f[0] <= 0 && f[1] <= 0 && f[2] >= 1 && f[3] >= 1 && ratio > 0)) {
            frame.set(imageRect.left + f[0] * imageRect.width(), imageRect.top + f[1] * imageRect.height(),
                    imageRect.left + f[2] * imageRect.width(), imageRect.top + f[3] * imageRect.height());
            frame.intersect(imageRect);
            if (ratio > 0 && Math.abs(frame.width() / frame.height() - ratio) > 0.01f) {
                fitFrame(frame.centerX(), frame.centerY());
            }
        } else {
            fitFrame(imageRect.centerX(), imageRect.centerY());
        }
        pendingFrame = null;
        frameReady = true;
    }

    /**
     * The largest frame of the locked ratio (or the whole image when free) inside the image,
     * centred as near (cx, cy) as the image allows.
     */
    public final void fitFrame(float cx, float cy) {
        float w = imageRect.width(), h = imageRect.height();
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = Math.max(imageRect.left, Math.min(imageRect.right - w, cx - w / 2f));
        float top = Math.max(imageRect.top, Math.min(imageRect.bottom - h, cy - h / 2f));
        frame.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || !frameReady) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        // darken what lies outside the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(136, 0, 0, 0));
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        drawMasking(canvas);
        // thirds grid, border and corners
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(180, 255, 255, 255));
        paint.setStrokeWidth(dp(0.5f));
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3f, y = frame.top + frame.height() * i / 3f;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dp(1));
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = dp(5);
        canvas.drawCircle(frame.left, frame.top, r, paint);
        canvas.drawCircle(frame.right, frame.top, r, paint);
        canvas.drawCircle(frame.right, frame.bottom, r, paint);
        canvas.drawCircle(frame.left, frame.bottom, r, paint);
    }

    public final void drawMasking(Canvas canvas) {
        if (masking instanceof Bitmap && !((Bitmap) masking).isRecycled()) {
            paint.setAlpha(120);
            canvas.drawBitmap((Bitmap) masking, null, frame, paint);
            paint.setAlpha(255);
        } else if (masking instanceof PathIcon) {
            PathIcon icon = (PathIcon) masking;
            icon.setSize((int) frame.width(), (int) frame.height());
            canvas.save();
            canvas.translate(frame.left, frame.top);
            paint.setColor(Color.argb(120, 255, 255, 255));
            for (int i = 0, size = icon.getSegments().size(); i < size; i++) {
                Path path = icon.getSegments().get(i).getPath();
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!frameReady) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (touchMode == 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 5) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (touchMode > 0) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public final int hitTest(float x, float y) {
        float slop = dp(24);
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < slop && Math.abs(y - corners[i][1]) < slop) {
                return i + 1;
            }
        }
        return frame.contains(x, y) ? 5 : 0;
    }

    /**
     * Moves the touched corner while the opposite one stays; the frame keeps a minimum size, stays
     * in the image and, when locked, keeps its ratio (the width leads).
     */
    public final void dragCorner(float x, float y) {
        float min = dp(40);
        boolean leftSide = touchMode == 1 || touchMode == 4, topSide = touchMode == 1 || touchMode == 2;
        float anchorX = leftSide ? frame.right : frame.left, anchorY = topSide ? frame.bottom : frame.top;
        float limitX = leftSide ? imageRect.left : imageRect.right, limitY = topSide ? imageRect.top : imageRect.bottom;
        float w = Math.max(min, Math.min(Math.abs(limitX - anchorX), Math.abs(x - anchorX)));
        float h = Math.max(min, Math.min(Math.abs(limitY - anchorY), Math.abs(y - anchorY)));
        if (ratio > 0) {
            h = w / ratio;
            float maxH = Math.abs(limitY - anchorY);
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        frame.set(leftSide ? anchorX - w : anchorX, topSide ? anchorY - h : anchorY,
                leftSide ? anchorX : anchorX + w, topSide ? anchorY : anchorY + h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
