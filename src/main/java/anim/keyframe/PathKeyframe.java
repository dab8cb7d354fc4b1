/*
 * A point keyframe that also carries a path from its start point to its end point, built by
 * PathUtils from the source keyframe's two control points. The constructor copies the given
 * keyframe's values, interpolators and frames, keeps the keyframe itself, and builds the path at
 * once. PathKeyframeAnimation later measures and walks that path.
 */
package anim.keyframe;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import composition.Composition;
import utils.PathUtils;
import values.Keyframe;

public class PathKeyframe extends Keyframe<PointF> {
	/**
	 * Kept so that updatePath can read pathCp1 and pathCp2, which the copying super call does not
	 * pass along.
	 */
	public final Keyframe<PointF> sourceKeyframe;
	public @Nullable
	Path path;

	public PathKeyframe(Composition composition, Keyframe<PointF> keyframe) {
		super(composition, keyframe.startValue, keyframe.endValue, keyframe.interpolator, keyframe.xInterpolator, keyframe.yInterpolator, keyframe.startFrame, keyframe.endFrame);
		this.sourceKeyframe = keyframe;
		updatePath();
	}

	public void updatePath() {
		boolean hasValues = (this.startValue != null && this.endValue != null);
		// No path is built when start and end points coincide
		boolean startEqualsEnd = hasValues && this.startValue.equals(this.endValue.x, this.endValue.y);
		// When either endpoint is missing or both are the same point, path is left as it was,
		// which right after construction means null, so getPath callers must handle null.
		if (this.startValue == null || this.endValue == null || startEqualsEnd) {
			return;
		}
		this.path = PathUtils.createPath(this.startValue, this.endValue, sourceKeyframe.pathCp1, sourceKeyframe.pathCp2);
	}

	@Nullable
	public Path getPath() {
		return path;
	}

}
