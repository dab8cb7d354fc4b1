package model;

import anim.keyframe.BaseKeyframeAnimation;

/**
 * A property that can be animated: it makes a fresh animation of its keyframes.
 */
public interface AnimatableValue<K, A> {

	BaseKeyframeAnimation<K, A> createAnimation();
}
