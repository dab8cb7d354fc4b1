/*
 * Moves a point along each keyframe's curved path instead of a straight line. getValue expects
 * PathKeyframe instances and measures the current path with one PathMeasure, which is reset only
 * when the keyframe changes. It then places the point at the fraction of the path length given by
 * progress. The returned PointF is the shared point field, overwritten by the next call.
 */
package anim.keyframe;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

import values.Keyframe;

public class PathKeyframeAnimation extends KeyframeAnimation<PointF> {
	public final PointF point = new PointF();
	public final float[] pos = new float[2];
	public final PathMeasure pathMeasure = new PathMeasure();
	public PathKeyframe lastKeyframe;

	public PathKeyframeAnimation(List<? extends Keyframe<PointF>> keyframes) {
		super(keyframes);
	}

	@Override
	public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
		// The cast throws ClassCastException if the list holds plain keyframes rather than
		// PathKeyframe instances.
		PathKeyframe pathKeyframe = ((PathKeyframe) keyframe);
		Path path = pathKeyframe.getPath();

		if (path == null) {
			// Falls back to the start value when no path exists.
			return keyframe.startValue;
		}

		if (this.valueCallback != null) {
			PointF value = this.valueCallback.getValueInternal(pathKeyframe.startFrame, pathKeyframe.endFrame, pathKeyframe.startValue, pathKeyframe.endValue, getLinearKeyframeProgress(), keyframeProgress, getProgress());
			if (value != null) {
				return value;
			}
		}

		// The identity check avoids re-measuring the same path on every frame; lastKeyframe
		// records which path pathMeasure currently holds.
		if (lastKeyframe != pathKeyframe) {
			pathMeasure.setPath(path, false);
			lastKeyframe = pathKeyframe;
		}
		float pathLength = pathMeasure.getLength();

		// Progress maps to arc length: on a path 200 units long, progress 0.25 gives distance 50.
		float distance = keyframeProgress * pathLength;
		pathMeasure.getPosTan(distance, pos, null);
		point.set(pos[0], pos[1]);
		return point;
	}
}
