package values;

/**
 * Overrides the value an animation computes for a keyframe; returning null keeps the computed one.
 */
public interface ValueCallback<T> {

	T getValueInternal(float startFrame, float endFrame, T startValue, T endValue,
					   float interpolatedKeyframeProgress, float linearKeyframeProgress, float overallProgress);
}
