/*
 * Produces an animated color as an int by blending a keyframe's start and end colors. getColor and
 * the getValue override both go through interpolateColor. That method rejects a keyframe missing
 * either value, lets an installed value callback supply the result, and otherwise blends the two
 * colors with ColorEvaluator.
 */
package anim.keyframe;

import java.util.List;

import utils.ColorEvaluator;
import utils.MiscUtils;
import values.Keyframe;

public class ColorKeyframeAnimation extends KeyframeAnimation<Integer> {
	public ColorKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
		super(keyframes);
	}

	/**
	 * Returns interpolated <code>Integer</code> value using <code>keyframe</code> data.
	 */
	public int getColor() {
		return interpolateColor(getCurrentKeyframe(), getInterpolatedKeyframeProgress());
	}

	public int interpolateColor(Keyframe<Integer> keyframe, float progress) {
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}

		int startColor = keyframe.startValue;
		int endColor = keyframe.endValue;
		// A non-null callback result replaces the blended color; a null result falls through to
		// the normal blend.
		if (this.valueCallback != null) {
			Integer value = this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, progress, getLinearKeyframeProgress(), getProgress());
			if (value != null) {
				return value;
			}
		}
		// Progress is clamped before blending, so an overshooting 1.2 reaches ColorEvaluator as 1
		// and -0.1 arrives as 0.
		return ColorEvaluator.evaluate(MiscUtils.clamp(progress, 0f, 1f), startColor, endColor);
	}

	@Override
	public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
		return interpolateColor(keyframe, keyframeProgress);
	}

}
