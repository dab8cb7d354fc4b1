/*
 * Interpolates gradient colors into one reusable GradientColor, sized from the first keyframe's
 * start value.
 */
package anim.keyframe;

import java.util.List;

import model.GradientColor;
import values.Keyframe;

public class ShapeKeyframeAnimation extends KeyframeAnimation<GradientColor> {
	public final GradientColor gradientColor;

	public ShapeKeyframeAnimation(List<Keyframe<GradientColor>> keyframes) {
		super(keyframes);
		// An empty keyframe list makes get(0) throw, and a null first start value gives zero
		// points.
		int points = 0;
		GradientColor firstGradientColor = keyframes.get(0).startValue;
		if (firstGradientColor != null) {
			points = firstGradientColor.getSize();
		}
		gradientColor = new GradientColor(new float[points], new int[points]);
	}

	@Override
	public GradientColor getValue(Keyframe<GradientColor> keyframe, float keyframeProgress) {
		// lerp writes into the shared instance, so every returned value is the same object.
		gradientColor.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
		return gradientColor;
	}

}
