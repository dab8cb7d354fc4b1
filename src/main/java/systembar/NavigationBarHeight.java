package systembar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Size and styling of the system navigation bar.
 */
public class NavigationBarHeight {

    /**
     * Height of the navigation bar in pixels, from the system dimension; 0 when the system has none.
     */
    public int getHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * A colour whose luminance is below one half counts as dark, so light content goes on it.
     */
    public boolean isDarkColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * A colour is light when it is not dark (see {@link #isDarkColor(int)}).
     */
    public boolean isLightColor(int color) {
        return !isDarkColor(color);
    }

    /**
     * Light status bar icons when lightContent is true (for a dark bar), dark ones when false.
     */
    public void setStatusBarStyle(Window window, boolean lightContent) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightContent) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Paints the status bar in the given colour.
     */
    public void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    /**
     * Paints the navigation bar in the given colour and picks its buttons to match.
     */
    public void setNavigationBarColor(Window window, int color) {
        apply(window, color);
    }

    /**
     * Colours the navigation bar and picks dark buttons for a light colour, light ones for a dark.
     */
    public void apply(Window window, int color) {
        window.setNavigationBarColor(color);
        apply(window, !isDarkColor(color));
    }

    /**
     * Dark navigation buttons when lightBar is true (for a light bar), light ones when false.
     */
    public void apply(Window window, boolean lightBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Lets the window paint the system bars itself, so that their colours and styles apply.
     */
    public void setup(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Dark icons on both system bars when light is true (for light bars), light ones when false.
     */
    public void setLightMode(Window window, boolean light) {
        setStatusBarStyle(window, !light);
        apply(window, light);
    }

    /**
     * Paints both system bars in the given colour.
     */
    public void setColor(Window window, int color) {
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /**
     * Makes the status and navigation bars transparent and lays the content out behind them.
     */
    public void applyTo(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Makes both system bars translucent, with the content drawn behind them.
     */
    public void setTranslucent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Lays the content out behind transparent status and navigation bars (see {@link #applyTo(Window)}).
     */
    public void setImmersive(Window window) {
        applyTo(window);
    }

    /**
     * Dark status bar icons when light is true (for a light bar), light ones when false.
     */
    public void setLightStatusBar(Window window, boolean light) {
        setStatusBarStyle(window, !light);
    }

    /**
     * Light navigation buttons when lightContent is true (for a dark bar), dark ones when false.
     */
    public void setLightNavigation(Window window, boolean lightContent) {
        apply(window, !lightContent);
    }

    /**
     * Dark navigation buttons when light is true (for a light bar), light ones when false.
     */
    public void setLightNavigationBar(Window window, boolean light) {
        apply(window, light);
    }
}
