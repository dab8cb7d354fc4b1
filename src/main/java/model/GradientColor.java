package model;

import utils.ColorEvaluator;
import utils.MiscUtils;

/**
 * Gradient stops: a position (0..1) and a color for each.
 */
public class GradientColor {
	public final float[] positions;
	public final int[] colors;

	public GradientColor(float[] positions, int[] colors) {
		this.positions = positions;
		this.colors = colors;
	}

	public float[] getPositions() {
		return positions;
	}

	public int[] getColors() {
		return colors;
	}

	public int getSize() {
		return colors.length;
	}

	/**
	 * Sets these stops to the blend of two gradients with as many stops as this one.
	 */
	public void lerp(GradientColor start, GradientColor end, float progress) {
		if (start.colors.length != end.colors.length || start.colors.length != colors.length) {
			throw new IllegalArgumentException("Gradients have a different number of stops.");
		}
		for (int i = 0; i < colors.length; i++) {
			positions[i] = MiscUtils.lerp(start.positions[i], end.positions[i], progress);
			colors[i] = ColorEvaluator.evaluate(progress, start.colors[i], end.colors[i]);
		}
	}
}
