package resource;

import android.text.TextUtils;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * <b>class: </b> ClickGuard<br>
 * <b> description: </b> 防重复点击包装<br>
 */
public class ClickGuard {
    public String lastKey = "none";
    public long lastClickTime = 0;

    /**
     * A second call with the same key within 1000 ms counts as a repeat. It also resets the state,
     * so a third tap counts as new.
     */
    public boolean isRepeatClick(String key) {
        long current = System.currentTimeMillis();
        if (TextUtils.equals(lastKey, key) && current - lastClickTime < 1000) {
            lastKey = "none";
            lastClickTime = 0;
            return true;
        }
        lastKey = key;
        lastClickTime = current;
        return false;
    }

    /**
     * Time of the last accepted tap for each key. Views and other keys are held weakly, so a
     * destroyed screen does not stay reachable through the guard.
     */
    public final Map<Object, Long> clickTimes = new WeakHashMap<>();

    /**
     * A tap within 500 ms of the last accepted tap with the same key is a fast click and is not
     * recorded, so the window counts from the first tap.
     */
    public synchronized boolean isFastClick(Object key) {
        long current = System.currentTimeMillis();
        Long last = clickTimes.get(key);
        if (last != null && current - last < 500) {
            return true;
        }
        clickTimes.put(key, current);
        return false;
    }

    /**
     * Fast click across every caller that uses the shared key.
     */
    public boolean isFastClick() {
        return isFastClick(this);
    }

    public boolean isBlocked() {
        return isFastClick();
    }

    public boolean isBlocked(Object key) {
        return isFastClick(key);
    }

    public boolean isLocked() {
        return isFastClick();
    }

    public boolean isBusy() {
        return isFastClick();
    }

    public boolean check() {
        return isFastClick();
    }

    public boolean checkClickTooQuick() {
        return isFastClick();
    }

    public boolean isRepeatClick() {
        return isFastClick();
    }

    public boolean check(String key) {
        return isRepeatClick(key);
    }

    /**
     * Drops the hold tied to the view and the shared one, so the first tap on the next screen is
     * accepted.
     */
    public synchronized void release(View view) {
        if (view != null) {
            clickTimes.remove(view);
        }
        clickTimes.remove(this);
    }

    /**
     * Whether the screen point (raw x and y of a touch) lies inside the view's bounds on screen.
     * A null or detached view holds no point.
     */
    public boolean isPointInView(View view, float x, float y) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public boolean contains(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public boolean isInView(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public boolean isInside(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public boolean isOnView(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public boolean isTouchInView(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public boolean isTouchInside(View view, float x, float y) {
        return isPointInView(view, x, y);
    }
}
