/*
 * Produces an animated float from a keyframe's start and end values, with getFloatValue and
 * getValue both calling interpolateFloat. That method throws when either value is missing and
 * returns a non-null value-callback result if there is one. Otherwise it hands progress,
 * unclamped, to MiscUtils.lerp.
 */
package anim.keyframe;

import java.util.List;

import utils.MiscUtils;
import values.Keyframe;

public class FloatKeyframeAnimation extends KeyframeAnimation<Float> {
	public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
		super(keyframes);
	}

	/**
	 * Returns interpolated <code>Float</code> value using <code>keyframe</code> data. Doesn't clamp the value.
	 */
	public float getFloatValue() {
		return interpolateFloat(getCurrentKeyframe(), getInterpolatedKeyframeProgress());
	}

	public float interpolateFloat(Keyframe<Float> keyframe, float progress) {
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}
		if (this.valueCallback != null) {
			Float value = this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, progress, getLinearKeyframeProgress(), getProgress());
			if (value != null) {
				return value;
			}
		}
		// Unlike the color animation, progress is not clamped here, so an interpolator that
		// overshoots past 1 or below 0 carries straight into lerp.
		return MiscUtils.lerp(keyframe.getStartValueFloat(), keyframe.getEndValueFloat(), progress);
	}

	@Override
	public Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
		return interpolateFloat(keyframe, keyframeProgress);
	}
}
