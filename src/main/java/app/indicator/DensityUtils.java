package app.indicator;

import android.content.Context;

/**
 * dp conversion for the tab indicators.
 */
public class DensityUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
