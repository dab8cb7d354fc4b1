package values;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import composition.Composition;

/**
 * One segment of an animation: the value goes from startValue at startFrame to endValue at
 * endFrame, eased by interpolator (or per axis by xInterpolator and yInterpolator).
 */
public class Keyframe<T> {
	@Nullable
	public final Composition composition;
	@Nullable
	public final T startValue;
	@Nullable
	public T endValue;
	@Nullable
	public final Interpolator interpolator;
	@Nullable
	public final Interpolator xInterpolator;
	@Nullable
	public final Interpolator yInterpolator;
	public final float startFrame;
	@Nullable
	public Float endFrame;

	/**
	 * Control points of a path keyframe, relative to its start and end points.
	 */
	public PointF pathCp1;
	public PointF pathCp2;

	public Keyframe(@Nullable Composition composition, @Nullable T startValue, @Nullable T endValue,
					@Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator,
					@Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
		this.composition = composition;
		this.startValue = startValue;
		this.endValue = endValue;
		this.interpolator = interpolator;
		this.xInterpolator = xInterpolator;
		this.yInterpolator = yInterpolator;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	/**
	 * A static keyframe that holds one value over the whole animation.
	 */
	public Keyframe(T value) {
		this(null, value, value, null, null, null, Float.MIN_VALUE, Float.MAX_VALUE);
	}

	public float getStartProgress() {
		if (composition == null) {
			return 0f;
		}
		return (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
	}

	public float getEndProgress() {
		if (composition == null || endFrame == null) {
			return 1f;
		}
		return getStartProgress() + (endFrame - startFrame) / composition.getDurationFrames();
	}

	public boolean isStatic() {
		return interpolator == null && xInterpolator == null && yInterpolator == null;
	}

	public boolean containsProgress(float progress) {
		return progress >= getStartProgress() && progress < getEndProgress();
	}

	public float getStartValueFloat() {
		return (Float) startValue;
	}

	public float getEndValueFloat() {
		return (Float) endValue;
	}

	public int getStartValueInt() {
		return (Integer) startValue;
	}

	public int getEndValueInt() {
		return (Integer) endValue;
	}
}
