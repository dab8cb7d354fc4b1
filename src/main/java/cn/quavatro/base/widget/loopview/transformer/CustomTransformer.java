/*
 * Stretches each page vertically by its swipe position, so the centred page is tallest and its
 * neighbours are slightly shorter.
 */
package cn.quavatro.base.widget.loopview.transformer;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.90f;

    @Override
    public void transformPage(View page, float position) {
        // position  两个page的切换会存在一个中点，position的值即依次从 -1 -> 0 -> 1
        // 对应page的左切换page变化: 0 ->-1, 对应page的右切换page: 1-> 0

        if (position <= 1.5F && position >= -1.5F){
            // Scale falls linearly from 1.05 at position 0 to 0.95 at ±1 and 0.90 at ±1.5; pages
            // beyond ±2 keep their last scale.
            page.setScaleY(MIN_SCALE + (1.5F - Math.abs(position))  * (1-MIN_SCALE));
        }else if((position > 1.5 && position < 2f) || (position < -1.5 && position > -2f)){
            page.setScaleY(MIN_SCALE);
        }
    }

    private void log(String msg){
        Log.d("TAG",""+msg);
    }
}
