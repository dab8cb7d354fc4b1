package resource;

import android.text.TextUtils;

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
}
