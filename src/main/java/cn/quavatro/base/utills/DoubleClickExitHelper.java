/*
 * Remembers the time of the last back press on one instance, so a second press within maxTime
 * milliseconds (2000 by default) counts as a double click.
 */
package cn.quavatro.base.utills;

/**
 * 双击回退键关闭应用Helper
 */

public class DoubleClickExitHelper {

    private long lastTime = 0;
    private long maxTime = 2000;

    public DoubleClickExitHelper() {
    }

    /**
     * 指定双击间隔时间
     * @param maxTime ms
     */
    public DoubleClickExitHelper(long maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * 如果双击，返回 true
     * @return true/false
     */
    public boolean onBackKeyDown() {
        long cur = System.currentTimeMillis();
        // A matching press leaves lastTime unchanged, so with the default, presses at t, t+1500
        // and t+2500 return false, true, false.
        if (cur - lastTime < maxTime) {
            return true;
        }
        lastTime = cur;
        return false;
    }

}
