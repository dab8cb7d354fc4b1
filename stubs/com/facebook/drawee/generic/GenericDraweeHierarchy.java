// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchy: the layers a drawee view draws
// (background, placeholder, progress bar, actual image or failure image), each fitted by its scale type,
// with optional rounding.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    private static final int STATE_LOADING = 0;
    private static final int STATE_IMAGE = 1;
    private static final int STATE_FAILURE = 2;

    private final Resources resources;
    private final RootDrawable rootDrawable = new RootDrawable();

    private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private Drawable actualImage;
    private Drawable background;
    private Drawable placeholder;
    private ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private Drawable failure;
    private ScalingUtils.ScaleType failureScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private Drawable progressBar;
    private ScalingUtils.ScaleType progressBarScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private RoundingParams roundingParams;
    private int state = STATE_LOADING;

    public GenericDraweeHierarchy(Resources resources) {
        this.resources = resources;
    }

    /**
     * The drawable the view shows; it draws every layer.
     */
    public Drawable getTopLevelDrawable() {
        return rootDrawable;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.actualImageScaleType = scaleType;
        rootDrawable.invalidateSelf();
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public void setBackgroundImage(Drawable drawable) {
        this.background = drawable;
        rootDrawable.invalidateSelf();
    }

    public void setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.placeholder = drawable;
        this.placeholderScaleType = scaleType;
        rootDrawable.invalidateSelf();
    }

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        setPlaceholderImage(resources.getDrawable(resourceId, null), scaleType);
    }

    public void setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.failure = drawable;
        this.failureScaleType = scaleType;
        rootDrawable.invalidateSelf();
    }

    public void setFailureImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        setFailureImage(resources.getDrawable(resourceId, null), scaleType);
    }

    public void setProgressBarImage(Drawable drawable) {
        setProgressBarImage(drawable, progressBarScaleType);
    }

    public void setProgressBarImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.progressBar = drawable;
        this.progressBarScaleType = scaleType;
        rootDrawable.invalidateSelf();
    }

    public void setProgressBarImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        setProgressBarImage(resources.getDrawable(resourceId, null), scaleType);
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        rootDrawable.invalidateSelf();
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    /**
     * Back to the placeholder (and progress bar), as before a load.
     */
    public void reset() {
        actualImage = null;
        state = STATE_LOADING;
        if (progressBar != null) {
            progressBar.setLevel(0);
        }
        rootDrawable.invalidateSelf();
    }

    /**
     * The bitmap replaces the placeholder immediately, where Fresco by default fades the actual
     * image in.
     */
    public void setImage(Bitmap bitmap) {
        actualImage = new BitmapDrawable(resources, bitmap);
        state = STATE_IMAGE;
        rootDrawable.invalidateSelf();
    }

    public void setFailure(Throwable throwable) {
        actualImage = null;
        state = STATE_FAILURE;
        rootDrawable.invalidateSelf();
    }

    /**
     * Only the current state's layers are drawn, so each change shows at once; Fresco cross-fades
     * between its layers over the fade duration set for the hierarchy.
     */
    private class RootDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int alpha = 255;
        private ColorFilter colorFilter;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int save = alpha < 255 ? canvas.saveLayerAlpha(new RectF(bounds), alpha) : canvas.save();
            if (background != null) {
                drawLayer(canvas, background, null, bounds);
            }
            Path outline = null;
            Rect content = new Rect(bounds);
            if (roundingParams != null) {
                int padding = (int) roundingParams.getPadding();
                content.inset(padding, padding);
                outline = roundingParams.buildPath(new RectF(content), 0);
                canvas.save();
                canvas.clipPath(outline);
            }
            if (state == STATE_IMAGE) {
                drawLayer(canvas, actualImage, actualImageScaleType, content);
            } else if (state == STATE_FAILURE && failure != null) {
                drawLayer(canvas, failure, failureScaleType, content);
            } else {
                if (placeholder != null) {
                    drawLayer(canvas, placeholder, placeholderScaleType, content);
                }
                if (state == STATE_LOADING && progressBar != null) {
                    drawLayer(canvas, progressBar, progressBarScaleType, content);
                }
            }
            if (outline != null) {
                canvas.restore();
                if (roundingParams.getOverlayColor() != 0) {
                    Path outside = new Path(outline);
                    outside.setFillType(Path.FillType.INVERSE_WINDING);
                    canvas.save();
                    canvas.clipRect(bounds);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(roundingParams.getOverlayColor());
                    canvas.drawPath(outside, paint);
                    canvas.restore();
                }
                if (roundingParams.getBorderWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(roundingParams.getBorderWidth());
                    paint.setColor(roundingParams.getBorderColor());
                    canvas.drawPath(roundingParams.buildPath(new RectF(content), roundingParams.getBorderWidth() / 2), paint);
                }
            }
            canvas.restoreToCount(save);
        }

        private void drawLayer(Canvas canvas, Drawable drawable, ScalingUtils.ScaleType scaleType, Rect bounds) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setColorFilter(colorFilter);
            if (scaleType == null || width <= 0 || height <= 0) {
                drawable.setBounds(bounds);
                drawable.draw(canvas);
                return;
            }
            Matrix matrix = scaleType.getTransform(new Matrix(), bounds, width, height, 0.5f, 0.5f);
            canvas.save();
            canvas.clipRect(bounds);
            canvas.concat(matrix);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.colorFilter = colorFilter;
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
