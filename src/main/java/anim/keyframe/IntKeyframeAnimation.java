/*
 * Produces an animated int from a keyframe's start and end values, with getIntValue and getValue
 * both calling interpolateInt. That method throws when either value is missing and returns a
 * non-null value-callback result if there is one. Otherwise it passes progress to
 * MiscUtils.lerpInt.
 */
package anim.keyframe;

import java.util.List;

import utils.MiscUtils;
import values.Keyframe;

public class IntKeyframeAnimation extends KeyframeAnimation<Integer> {
	public IntKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
		super(keyframes);
	}

	/**
	 * Returns interpolated <code>Integer</code> value using <code>keyframe</code> data.
	 */
	public int getIntValue() {
		return interpolateInt(getCurrentKeyframe(), getInterpolatedKeyframeProgress());
	}

	public int interpolateInt(Keyframe<Integer> keyframe, float progress) {
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}
		if (this.valueCallback != null) {
			Integer value = this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, progress, getLinearKeyframeProgress(), getProgress());
			if (value != null) {
				return value;
			}
		}
		// Progress is passed unclamped, and the endpoints come from the keyframe's int getters
		// rather than the boxed fields checked above.
		return MiscUtils.lerpInt(keyframe.getStartValueInt(), keyframe.getEndValueInt(), progress);
	}

	@Override
	public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
		return interpolateInt(keyframe, keyframeProgress);
	}
}
