/*
 * Sets the window's system UI flags so content can lie under the status bar and the bar's icons
 * can suit a light or dark background. Each method reads the decor view's current flags and only
 * adds or clears its own, so the two calls keep each other's settings in either order.
 */
package cn.quavatro.base.utills;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Lets the content draw behind a transparent status bar.
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // The layout flags let content draw under the bar with stable insets. Clearing the
            // translucent flag and drawing bar backgrounds lets the transparent color take effect.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        setStatusBarDarkTheme(activity.getWindow(), dark);
    }

    /**
     * Dark status bar icons and text (for a light bar) when dark is true, light ones otherwise.
     * Only Android 6 and later can switch them.
     */
    public static void setStatusBarDarkTheme(Window window, boolean dark) {
        // A null window is ignored, and so is any version below M, which has no light status bar
        // flag.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
