/*
 * Scales each ViewPager2 page by its distance from the current page, shrinking it linearly to
 * minScale at 1.5 pages away.
 */
package cn.quavatro.xinyu.ui.holder.poster.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class PosterCustomTransformer implements ViewPager2.PageTransformer {

    public static final float minScale = 0.96f;
    @Override
    public void transformPage(View page, float position) {
        // At position 0 the factor is 0.96 + 1.5 × 0.04 = 1.02; at 0.5 it is 1.0; at 1.5 it is
        // 0.96.
        if (position <= 1.5 && position >= -1.5) {
            // 越靠近中心缩放越接近 1，距中心 1.5 处为 minScale
            float factor = minScale + (1.5f - Math.abs(position)) * (1 - minScale);

            page.setScaleY(factor);
            page.setScaleX(factor);
        } else if ((position > 1.5 && position < 2) || (position < -1.5 && position > -2)) {
            // Pages two or more away are left at whatever scale they last had.
            page.setScaleY(minScale);
            page.setScaleX(minScale);
        }
    }

}
