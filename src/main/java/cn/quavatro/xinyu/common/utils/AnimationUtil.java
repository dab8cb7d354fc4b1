/*
 * Plays a short press effect: the view shrinks to 96% on both axes and returns to full size over
 * 180 ms, slowing as it ends.
 */
package cn.quavatro.xinyu.common.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtil {
    public static void startViewClick(View v){
        AnimatorSet animatorSet = new AnimatorSet();
        //X和Y方向的缩放同时播放
        animatorSet.play(ObjectAnimator.ofFloat(v,"scaleX",1,0.96f,1)).
                with(ObjectAnimator.ofFloat(v,"scaleY",1,0.96f,1));
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(180).start();
    }
}
