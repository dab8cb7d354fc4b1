package model;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import utils.MiscUtils;

/**
 * An outline given by its points, joined by straight lines, optionally closed.
 */
public class ShapeData {
	public final List<PointF> points;
	public boolean closed;

	public ShapeData(List<PointF> points, boolean closed) {
		this.points = points;
		this.closed = closed;
	}

	public ShapeData() {
		this(new ArrayList<>(), false);
	}

	/**
	 * Sets this shape to the blend of two shapes with the same number of points.
	 */
	public void interpolateBetween(ShapeData start, ShapeData end, float progress) {
		if (start.points.size() != end.points.size()) {
			throw new IllegalArgumentException("Shapes have a different number of points.");
		}
		closed = start.closed || end.closed;
		while (points.size() < start.points.size()) {
			points.add(new PointF());
		}
		while (points.size() > start.points.size()) {
			points.remove(points.size() - 1);
		}
		for (int i = 0; i < points.size(); i++) {
			PointF a = start.points.get(i);
			PointF b = end.points.get(i);
			points.get(i).set(MiscUtils.lerp(a.x, b.x, progress), MiscUtils.lerp(a.y, b.y, progress));
		}
	}

	/**
	 * Writes the outline into path, replacing what it held.
	 */
	public void toPath(Path path) {
		path.reset();
		for (int i = 0; i < points.size(); i++) {
			PointF point = points.get(i);
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		if (closed) {
			path.close();
		}
	}
}
