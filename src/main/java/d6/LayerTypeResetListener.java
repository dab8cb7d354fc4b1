package d6;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Puts the drawing view back to drawing without a hardware layer once the animation that needed
 * the layer has ended or was cancelled.
 */
public class LayerTypeResetListener extends AnimatorListenerAdapter {

    public final View view;

    public LayerTypeResetListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
