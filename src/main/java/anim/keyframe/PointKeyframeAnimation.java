/*
 * Moves a point in a straight line between a keyframe's start and end, with separate progress for
 * x and y. The two-argument getValue feeds one progress to both axes of the four-argument version.
 * That version rejects missing endpoints, defers to a non-null callback result, and otherwise
 * fills and returns the shared point field.
 */
package anim.keyframe;

import android.graphics.PointF;

import java.util.List;

import values.Keyframe;

public class PointKeyframeAnimation extends KeyframeAnimation<PointF> {
	/**
	 * Reused for every result, so a caller that keeps a returned point must copy it before the
	 * next getValue.
	 */
	public final PointF point = new PointF();

	public PointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
		super(keyframes);
	}

	@Override
	public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
		return getValue(keyframe, keyframeProgress, keyframeProgress, keyframeProgress);
	}

	@Override
	public PointF getValue(Keyframe<PointF> keyframe, float progress,
                           float xProgress, float yProgress) {
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}
		PointF startPoint = keyframe.startValue;
		PointF endPoint = keyframe.endValue;
		if (this.valueCallback != null) {
			PointF value = this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, startPoint, endPoint, progress, getLinearKeyframeProgress(), getProgress());
			if (value != null) {
				return value;
			}
		}
		// Each axis uses its own progress: from (0,0) to (10,20) with xProgress 0.5 and yProgress
		// 0.25 gives (5,5).
		point.set(startPoint.x + xProgress * (endPoint.x - startPoint.x),
				startPoint.y + yProgress * (endPoint.y - startPoint.y));
		return point;
	}
}
