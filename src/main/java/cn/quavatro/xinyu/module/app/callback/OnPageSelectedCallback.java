/*
 * Forwards ViewPager2 page selections to a Consumer that is held only weakly, so this callback
 * does not keep it alive. Selections are dropped when no listener was given or once it has been
 * collected.
 */
package cn.quavatro.xinyu.module.app.callback;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;

import app.util.Consumer;

public class OnPageSelectedCallback extends ViewPager2.OnPageChangeCallback {

	public final WeakReference<Consumer<Integer>> listenerRef;

	public OnPageSelectedCallback(Consumer<Integer> listener) {
		listenerRef = listener == null ? null : new WeakReference<>(listener);
	}

	@Override
	public void onPageSelected(int position) {
		if (listenerRef == null) {
			return;
		}
		Consumer<Integer> listener = listenerRef.get();
		if (listener != null) {
			listener.acceptEntry("onPageSelected", position);
		}
	}

}
