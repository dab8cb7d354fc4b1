/*
 * Clips this layout's children to a shape loaded from a uri. setUri starts a load through the
 * registered BitmapResult service and hands each result to a ShadeSubscriber, which passes it back
 * through applyShadeData into setShadeData. A valid PathIcon becomes a PathShade, and dispatchDraw
 * clips the canvas to it before the children draw. A non-recycled Bitmap is drawn over the
 * children with DST_IN instead, so its alpha masks them. With no uri the children draw normally;
 * with a uri but no usable shade, nothing is drawn.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cache.ServiceRegistry;
import cache.WeakDisposableObserver;

import app.image.BitmapResult;

import app.icon.PathIcon;
import svg.PathShade;


public class MaskingView extends FrameLayout {
	public Paint paint;
	/**
	 * Created on the first non-equal setUri and reused for every later uri; released and cleared
	 * on detach.
	 */
	public ShadeSubscriber subscriber;
	public String uri;
	/**
	 * Holds either a PathShade or a Bitmap, or null, and dispatchDraw branches on which one it is.
	 */
	public Object shadeData;

	public MaskingView(@NonNull Context context) {
		super(context);
	}

	public MaskingView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Creates the paint on first use; only the bitmap masking branch draws with it.
	 */
	private Paint getPaint () {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setColor(0xffffffff);
		}
		return paint;
	}

	private void setShadeData (Object data) {
		if (data == null) {
			shadeData = null;
		} else if(data instanceof PathIcon) {
			if (((PathIcon) data).isValid()) {
				setLayerType(LAYER_TYPE_NONE, null);
				shadeData = new PathShade( (PathIcon) data);
			} else {
				shadeData = null;
			}
		} else if(data instanceof Bitmap) {
			if (!((Bitmap) data).isRecycled()) {
				// Switches to a software layer for the bitmap mask, which dispatchDraw composites
				// with DST_IN over the children.
				setLayerType(LAYER_TYPE_SOFTWARE, null);
				shadeData = data;
			} else {
				shadeData = null;
			}
		} else {
			shadeData = null;
		}
		// Redraws for every outcome, including a cleared shade, so the view never keeps showing an
		// old mask.
		invalidate();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {

		if (TextUtils.isEmpty(uri)) {
			super.dispatchDraw(canvas);
			return;
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// A uri that is set but has no usable shade yet (still loading, invalid icon or recycled
		// bitmap) draws nothing, which hides the children.
		if (width < 1 || height < 1 || shadeData == null) {
			return;
		}

		// Makes sure the paint field exists before the bitmap branch uses it directly.
		getPaint();

		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();

		if(shadeData instanceof PathShade) {
			((PathShade) shadeData).setSize(contentWidth, contentHeight);
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.clipPath(((PathShade) shadeData).getPath(), Region.Op.INTERSECT);
			canvas.translate(-getPaddingLeft(), -getPaddingTop());
		}

		super.dispatchDraw(canvas);

		if(shadeData instanceof Bitmap) {

			if (!((Bitmap) shadeData).isRecycled()) {
				// DST_IN keeps the pixels already drawn only where the bitmap has alpha. The
				// bitmap is stretched over the content rectangle without keeping its aspect ratio.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(
					(Bitmap) shadeData,
					new Rect(0, 0, ((Bitmap) shadeData).getWidth(), ((Bitmap) shadeData).getHeight()),
					new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom()),
					paint
				);
				// Resets the mode so the reused paint carries no xfermode into later draws.
				paint.setXfermode(null);
			}

		}

	}

	@Override
	public void onDetachedFromWindow() {
		shadeData = null;
		// Clearing uri makes a setUri with the same value after reattaching load again instead of
		// returning early.
		uri = null;
		if (subscriber != null) {
			subscriber.release();
			subscriber = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Restores the uri first, which starts a fresh load.
			setUri(bundle.getString("uri"));
			state = bundle.getParcelable("state");
		}
		super.onRestoreInstanceState(state);
	}

	@Nullable
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Wraps the superclass state under a key that onRestoreInstanceState unwraps.
		bundle.putParcelable("state", super.onSaveInstanceState());
		bundle.putString("uri", uri);
		return bundle;
	}

	public void setUri(String uri) {

		// An unchanged uri, including null to null, does nothing.
		if (TextUtils.equals(this.uri, uri)) {
			return;
		}

		this.uri = uri;
		if (subscriber != null) {
			// dispose() is called on the existing subscriber before it is subscribed again for the
			// new uri.
			subscriber.dispose();
		} else {
			subscriber = new ShadeSubscriber(this);
		}

		if (!TextUtils.isEmpty(uri)) {
			ServiceRegistry.get(BitmapResult.class).load(uri).subscribe(subscriber);
		} else {
			setShadeData(null);
		}

	}

	/**
	 * Gives the nested subscriber a way to reach the private setShadeData.
	 */
	public static void applyShadeData (MaskingView view, Object data) {
		view.setShadeData(data);
	}

	public static class ShadeSubscriber extends WeakDisposableObserver<Object, MaskingView> {

		public ShadeSubscriber(MaskingView view) {
			super(view);
		}

		@Override
		public void accept(@NonNull MaskingView view, Object data) {
			// Receives the view together with each loaded item and forwards the item to it.
			MaskingView.applyShadeData(view, data);
		}
	}

}
