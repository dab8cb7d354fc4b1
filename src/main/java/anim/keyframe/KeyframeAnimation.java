/*
 * Narrows the base keyframe animation so that its keyframe value type and its output type are the
 * same K.
 */
package anim.keyframe;

import java.util.List;

import values.Keyframe;

public abstract class KeyframeAnimation<K> extends BaseKeyframeAnimation<K, K> {
	public KeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
		super(keyframes);
	}
}
