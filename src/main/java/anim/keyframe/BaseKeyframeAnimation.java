package anim.keyframe;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import values.Keyframe;
import values.ValueCallback;

/**
 * Animates a value of type A over a list of keyframes holding values of type K. The overall
 * progress (0..1) picks the keyframe; subclasses turn that keyframe and its progress into a value.
 */
public abstract class BaseKeyframeAnimation<K, A> {

	public interface AnimationListener {
		void onValueChanged();
	}

	public final List<AnimationListener> listeners = new ArrayList<>(1);
	public final List<? extends Keyframe<K>> keyframes;
	public float progress = 0f;
	@Nullable
	public ValueCallback<A> valueCallback;
	@Nullable
	private Keyframe<K> cachedKeyframe;

	public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
		this.keyframes = keyframes;
	}

	public void addUpdateListener(AnimationListener listener) {
		listeners.add(listener);
	}

	public void setValueCallback(@Nullable ValueCallback<A> valueCallback) {
		this.valueCallback = valueCallback;
	}

	public void setProgress(float progress) {
		progress = Math.max(getStartDelayProgress(), Math.min(getEndProgress(), progress));
		if (progress == this.progress) {
			return;
		}
		this.progress = progress;
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onValueChanged();
		}
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * The keyframe that holds the current progress; before the first or after the last keyframe,
	 * that keyframe.
	 */
	public Keyframe<K> getCurrentKeyframe() {
		if (cachedKeyframe != null && cachedKeyframe.containsProgress(progress)) {
			return cachedKeyframe;
		}
		Keyframe<K> keyframe = keyframes.get(keyframes.size() - 1);
		if (progress < keyframe.getStartProgress()) {
			for (int i = keyframes.size() - 1; i >= 0; i--) {
				keyframe = keyframes.get(i);
				if (keyframe.containsProgress(progress)) {
					break;
				}
			}
		}
		cachedKeyframe = keyframe;
		return keyframe;
	}

	/**
	 * Progress within the current keyframe, without its interpolator.
	 */
	public float getLinearKeyframeProgress() {
		Keyframe<K> keyframe = getCurrentKeyframe();
		if (keyframe.isStatic()) {
			return 0f;
		}
		return (progress - keyframe.getStartProgress()) / (keyframe.getEndProgress() - keyframe.getStartProgress());
	}

	/**
	 * Progress within the current keyframe, eased by its interpolator.
	 */
	public float getInterpolatedKeyframeProgress() {
		Keyframe<K> keyframe = getCurrentKeyframe();
		if (keyframe.isStatic() || keyframe.interpolator == null) {
			return getLinearKeyframeProgress();
		}
		return keyframe.interpolator.getInterpolation(getLinearKeyframeProgress());
	}

	private float getStartDelayProgress() {
		return keyframes.isEmpty() ? 0f : keyframes.get(0).getStartProgress();
	}

	private float getEndProgress() {
		return keyframes.isEmpty() ? 1f : keyframes.get(keyframes.size() - 1).getEndProgress();
	}

	/**
	 * The value at the current progress.
	 */
	public A getValue() {
		Keyframe<K> keyframe = getCurrentKeyframe();
		float linearProgress = getLinearKeyframeProgress();
		if (keyframe.xInterpolator != null && keyframe.yInterpolator != null) {
			float progress = keyframe.interpolator == null ? linearProgress : keyframe.interpolator.getInterpolation(linearProgress);
			return getValue(keyframe, progress, keyframe.xInterpolator.getInterpolation(linearProgress),
					keyframe.yInterpolator.getInterpolation(linearProgress));
		}
		return getValue(keyframe, getInterpolatedKeyframeProgress());
	}

	public abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);

	/**
	 * The value when each axis is eased on its own; only animations of points support it.
	 */
	public A getValue(Keyframe<K> keyframe, float keyframeProgress, float xKeyframeProgress, float yKeyframeProgress) {
		throw new UnsupportedOperationException("This animation does not support split dimensions!");
	}
}
