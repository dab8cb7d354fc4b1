/*
 * Requests a full redraw of the given view through its no-argument postInvalidate.
 */
package app.scene;

public final class InvalidateHelper {

	public static void invalidateView(Scene.InvalidateListener view, int left, int top, int right, int bottom) {
		view.postInvalidate();
	}
}
