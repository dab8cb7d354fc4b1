/*
 * A ScrollView whose height is capped at a third of the screen height, with a 220 px floor, and
 * which can still measure smaller for shorter content.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AutoScrollView extends ScrollView {


    public final int maxHeight;

    public AutoScrollView(Context context) {
        super(context);
        maxHeight = computeMaxHeight(context);
    }

    /**
     * For example, a 2400 px tall display gives 800, while a 600 px display gives 200, which is
     * raised to 220.
     */
    public final int computeMaxHeight(Context context) {
        return Math.max(getResources().getDisplayMetrics().heightPixels / 3, 220);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = computeMaxHeight(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = computeMaxHeight(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent leaves the height unspecified, the cap is used. The AT_MOST spec lets
        // shorter content measure below the cap.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? maxHeight : Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
