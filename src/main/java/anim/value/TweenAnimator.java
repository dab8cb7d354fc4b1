/*
 * Tweens a float between two ints over a duration in milliseconds, using the animation clock.
 * start records the range and arms the tween. Each later update recomputes value from elapsed
 * time, optionally shaped by the interpolator, and marks the tween finished once the duration has
 * passed.
 */
package anim.value;

import android.animation.TimeInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class TweenAnimator {
	public final Interpolator interpolator;
	public boolean finished;
	public long startTime;
	public int delta;
	public float value;
	public int duration;
	public int fromValue;
	public int toValue;
	public float inverseDuration;

	public TweenAnimator() {
		this(null);
	}

	public TweenAnimator(Interpolator interpolator) {
		this.interpolator = interpolator;
		// A new animator counts as finished, so update returns false until start is called.
		this.finished = true;
	}

	public boolean update() {
		if (finished) return false;
		// -1 marks a tween that has not yet been updated, so elapsed time counts from the first
		// update rather than from start.
		if (startTime == -1L) {
			startTime = AnimationUtils.currentAnimationTimeMillis();
		}
		int t = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		if (t < duration) {
			TimeInterpolator timeInterpolator = interpolator;
			// With no interpolator the progress is linear: going from 0 to 100 over 200 ms, t of
			// 50 gives alpha 0.25 and value 25.
			float alpha = timeInterpolator == null ? t * inverseDuration : timeInterpolator.getInterpolation(t * inverseDuration);
			value = fromValue + alpha * delta;
		} else {
			// Reaching the duration snaps exactly to toValue, and this final step still returns
			// true; later calls return false. A duration of 0 finishes on the first update.
			value = toValue;
			finished = true;
		}
		return true;
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public float getValue() {
		return value;
	}

	public int getDuration() {
		return duration;
	}

	public int getToValue() {
		return toValue;
	}

	public int getFromValue() {
		return this.fromValue;
	}

	public boolean isFinished() {
		return finished;
	}

	public void start(int fromValue, int toValue, int duration) {
		finished = false;
		this.duration = duration;
		startTime = -1L;
		this.fromValue = fromValue;
		this.value = fromValue;
		this.toValue = toValue;
		delta = toValue - fromValue;
		this.inverseDuration = 1f / duration;
	}
}
