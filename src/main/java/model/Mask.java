/*
 * Holds a mask's outline and its opacity as animatable values. Each is a lambda, so every
 * createAnimation call builds a new animation over the same keyframe lists. OpacityAnimation
 * blends whole numbers, and ShapePathAnimation blends point lists into one Path that it reuses.
 */
package model;

import android.graphics.Path;

import java.util.List;

import anim.keyframe.BaseKeyframeAnimation;
import utils.MiscUtils;
import values.Keyframe;

/**
 * A mask: an animated outline and an animated opacity (0..100).
 */
public class Mask {
	public final AnimatableValue<ShapeData, Path> maskPath;
	public final AnimatableValue<Integer, Integer> opacity;

	public Mask(List<Keyframe<ShapeData>> pathKeyframes, List<Keyframe<Integer>> opacityKeyframes) {
		// Because each call returns a fresh ShapePathAnimation, two users of the mask each get
		// their own temp shape and path rather than sharing them.
		this.maskPath = () -> new ShapePathAnimation(pathKeyframes);
		this.opacity = () -> new OpacityAnimation(opacityKeyframes);
	}

	public AnimatableValue<ShapeData, Path> getMaskPath() {
		return maskPath;
	}

	public AnimatableValue<Integer, Integer> getOpacity() {
		return opacity;
	}

	/**
	 * Blends the opacities of a keyframe.
	 */
	static class OpacityAnimation extends BaseKeyframeAnimation<Integer, Integer> {

		OpacityAnimation(List<Keyframe<Integer>> keyframes) {
			super(keyframes);
		}

		@Override
		public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
			// A keyframe with no end value holds its start value for the whole keyframe.
			int end = keyframe.endValue == null ? keyframe.startValue : keyframe.endValue;
			return MiscUtils.lerpInt(keyframe.startValue, end, keyframeProgress);
		}
	}

	/**
	 * Blends the outlines of a keyframe and returns them as a path; the path is reused.
	 */
	static class ShapePathAnimation extends BaseKeyframeAnimation<ShapeData, Path> {
		/**
		 * Resized by interpolateBetween to the keyframe's point count on every call, so keyframes
		 * of different sizes can follow one another.
		 */
		private final ShapeData tempShape = new ShapeData();
		private final Path tempPath = new Path();

		ShapePathAnimation(List<Keyframe<ShapeData>> keyframes) {
			super(keyframes);
		}

		@Override
		public Path getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
			ShapeData end = keyframe.endValue == null ? keyframe.startValue : keyframe.endValue;
			tempShape.interpolateBetween(keyframe.startValue, end, keyframeProgress);
			tempShape.toPath(tempPath);
			// The same Path object comes back on every call, so a caller that keeps it sees it
			// change on the next getValue.
			return tempPath;
		}
	}
}
