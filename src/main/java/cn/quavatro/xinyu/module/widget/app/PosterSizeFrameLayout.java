/*
 * Widens the offered width by a fifth before the parent's ratio fitting runs, but only when the
 * ratio is wider than 1.1, so wide posters are sized from a larger width.
 */
package cn.quavatro.xinyu.module.widget.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.module.widget.background.RoundScaleFrameLayout;

public class PosterSizeFrameLayout extends RoundScaleFrameLayout {

    public PosterSizeFrameLayout(@NonNull Context context) {
        super(context);
    }

    public PosterSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at 500px with scale 1.5 the width becomes 600 and keeps its incoming mode; with
        // no height limit the parent then sets the height to 600/1.5 = 400.
        if(getScale()>1.1f){
            int width = (int) (1.2f * (MeasureSpec.getSize(widthMeasureSpec)) );
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
