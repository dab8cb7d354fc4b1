/*
 * Computes the display's long-to-short side ratio, so orientation does not matter, and treats
 * ratios above 1.8 as tall; 1080 by 2340 gives about 2.17.
 */
package app.toast;

import android.util.DisplayMetrics;

import app.resources.AppContext;

/**
 * 屏幕宽高比计算类
 */
public class ScreenRatio {

    /**
     * 获取屏幕宽高比
     *
     * @return 屏幕宽高比值，长边除以短边
     */
    public static float getScreenAspectRatio() {
        DisplayMetrics metric = AppContext.getContext().getResources().getDisplayMetrics();
        return Math.max(metric.widthPixels, metric.heightPixels) * 1f
                / Math.min(metric.widthPixels, metric.heightPixels);
    }

    /**
     * 判断是否为高瘦屏幕比例
     * 对于宽高比大于1.8的屏幕，认为是高瘦屏幕
     *
     * @return 是否为高瘦屏幕
     */
    public static boolean isTallScreen() {
        return getScreenAspectRatio() > 1.8f;
    }

}
