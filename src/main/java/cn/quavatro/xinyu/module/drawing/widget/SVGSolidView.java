/*
 * Loads a vector icon by uri through the BitmapResult service and fills its outline with one solid
 * color. The view is its own RxJava Observer: setUri subscribes it, onSubscribe stores the
 * Disposable, and onNext wraps each PathIcon in a PathShade and redraws. onDraw scales the shape
 * uniformly into the padded area, centers it along the axis with spare room, and fills it with
 * color. Any terminal event or detach drops the stored Disposable, and a later setUri disposes one
 * that is still held.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cache.ServiceRegistry;

import app.image.BitmapResult;

import app.icon.PathIcon;
import svg.PathShade;




/**
 * SVG 用纯色填充
 */
public class SVGSolidView extends View implements Observer<Object> {
	/**
	 * Reused across draws; onDraw sets its style and color every time.
	 */
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int color = Color.DKGRAY;
	public PathShade shape;
	/**
	 * Non-null only while a load is in flight; cleared on the first PathIcon, on completion, on
	 * error or on detach.
	 */
	public Disposable disposable = null;
	public String uri;

	public SVGSolidView(Context context) {
		super(context);
	}

	public SVGSolidView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SVGSolidView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onComplete() {
		// After completion nothing is left to cancel, so the handle is cleared.
		disposable = null;
	}

	@Override
	public void onDetachedFromWindow() {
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
		// A shape that is not ready yet is skipped until a later redraw.
		if (width < 1 || height < 1 || shape == null || !shape.isReady()) {
			return;
		}

		paint.setStyle(Paint.Style.FILL);
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// Fits the shape into the content area with one uniform scale. Example: a 100x50 shape in
		// 200x200 gives sx=2, sy=4 and scale 2. The shift is (200/2-50)/2=25 shape units, which is
		// 50px, centering it vertically.
		float sx = (width - getPaddingLeft() - getPaddingRight()) * 1.0f / shape.getWidth();
		float sy = (height - getPaddingTop() - getPaddingBottom()) * 1.0f / shape.getHeight();
		float scale = Math.min(sx, sy);
		canvas.scale(scale, scale);
		// sx > sy means height is the tighter fit, so the spare room is horizontal and the shift
		// goes on x.
		if (sx > sy) {
			canvas.translate(((width - getPaddingLeft() - getPaddingRight()) / scale - shape.getWidth()) / 2f, 0);
		} else {
			canvas.translate(0, ((height - getPaddingTop() - getPaddingBottom()) / scale - shape.getHeight()) / 2f);
		}

		paint.setColor(color);
		canvas.drawPath(shape.getPath(), paint);

	}

	@Override
	public void onError(@NonNull Throwable e) {
		disposable = null;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered sizes regardless of spec mode, so wrap_content fills whatever the
		// parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void onNext(@NonNull Object next) {
		// Items that are not PathIcon, such as bitmaps, are ignored and leave the shape unchanged.
		if (next instanceof PathIcon) {
			shape = new PathShade((PathIcon) next);
			disposable = null;
			invalidate();
		}
	}

	@Override
	public void onSubscribe(@NonNull Disposable d) {
		disposable = d;
	}

	public void setColor(int color) {
		// An unchanged color skips the redraw.
		if (this.color == color) {
			return;
		}
		this.color = color;
		invalidate();
	}

	public void setUri(String uri) {
		if (TextUtils.equals(uri, this.uri)) {
			return;
		}
		this.uri = uri;
		// Cancelling the previous load keeps a late result for the old uri from replacing the
		// shape.
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}

		if (!TextUtils.isEmpty(uri)) {
			ServiceRegistry.get(BitmapResult.class).load(uri).subscribe(this);
		} else {
			// An empty uri clears the shape so nothing is drawn.
			shape = null;
			invalidate();
		}
	}
}
