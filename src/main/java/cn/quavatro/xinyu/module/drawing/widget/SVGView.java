/*
 * Loads a multi-colored vector icon by uri and draws each of its segments with its own fill color.
 * setUri subscribes the view as an RxJava Observer to the BitmapResult service. onSubscribe stores
 * the Disposable, and onNext keeps the PathIcon and posts a redraw. onDraw fits the icon into the
 * padded content area with a single scale and centers it along the axis with spare room. It then
 * fills the segments in list order, so later ones paint over earlier ones.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cache.ServiceRegistry;

import app.image.BitmapResult;

import app.icon.PathIcon;




/**
 * 多色SVG View
 */
public class SVGView extends View implements Observer<Object> {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as loaded; onDraw checks isValid on every draw, so an invalid icon draws nothing.
     */
    public PathIcon svg;
    public String uri;

    /**
     * Non-null only while a load is in flight; cleared on the first icon, completion, error or
     * detach.
     */
    public Disposable disposable = null;

    public SVGView(Context context) {
        super(context);
    }

    public SVGView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public void onDetachedFromWindow() {
        // Only a subscription that is still live is disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width < 1 || height < 1 || svg == null || !svg.isValid()) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // One uniform scale keeps the aspect ratio. Example: a 40x80 icon in 160x160 gives sx=4,
        // sy=2 and scale 2. The x shift is (160/2-40)/2=20 units, which is 40px, centering the
        // 80px-wide drawing.
        float sx = (width - getPaddingLeft() - getPaddingRight()) * 1.0f / svg.getWidth();
        float sy = (height - getPaddingTop() - getPaddingBottom()) * 1.0f / svg.getHeight();
        float scale = Math.min(sx, sy);
        canvas.scale(scale, scale);
        // sx > sy means height limits the scale, so the centering shift is horizontal.
        if (sx > sy) {
            canvas.translate(((width - getPaddingLeft() - getPaddingRight()) / scale - svg.getWidth()) / 2f, 0);
        } else {
            canvas.translate(0, ((height - getPaddingTop() - getPaddingBottom()) / scale - svg.getHeight()) / 2f);
        }

        // Segments are drawn in list order with one reused paint whose color switches per segment.
        int count = svg.getSegments().size();
        PathIcon.Segment part;
        for (int i = 0; i < count; i++) {
            part = svg.getSegments().get(i);
            paint.setColor(part.getFillColor());
            canvas.drawPath(part.getPath(), paint);
        }

    }

    @Override
    public void onError(@NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onNext(@NonNull Object next) {
        // Non-PathIcon items are ignored and leave the current icon in place.
        if (next instanceof PathIcon) {
            svg = (PathIcon) next;
            disposable = null;
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            postInvalidate();
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    public void setUri(String uri) {
        if (TextUtils.equals(uri, this.uri)) {
            return;
        }
        this.uri = uri;
        // Cancels the previous load so a late result for the old uri cannot arrive through onNext.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        if (!TextUtils.isEmpty(uri)) {
            ServiceRegistry.get(BitmapResult.class).load(uri).subscribe(this);
        } else {
            invalidate();
        }
    }
}
