/*
 * Wraps a floating menu button and sends its clicks to the given listener. setStatus animates the
 * button only when the requested status or hidden flag differs from the last one applied. It then
 * rotates the button to 45 or 0 degrees and fades it to alpha 0 or 1 in one 280 ms animation.
 */
package cn.quavatro.xinyu.ui.drawing.holder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MenuFloatButtonViewHolder {

    public final static int STATUS_NORMAL = 1;
    public final static int STATUS_CLOSE = 2;
    /**
     * Source-only marker for int parameters meant to hold STATUS_NORMAL or STATUS_CLOSE; nothing
     * checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public final View itemView;
    int status;
    boolean hide;

    public MenuFloatButtonViewHolder(View itemView, View.OnClickListener listener) {
        // -1 matches neither status constant, so the first setStatus call always animates, even
        // though hide starts false.
        this.status = -1;
        this.itemView = itemView;
        this.itemView.setOnClickListener(listener);
    }

    public void setTranslationY(float translationY){
        if(itemView != null){
            itemView.setTranslationY(translationY);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(@Type int status,boolean hide) {
        if(this.itemView != null && (status != this.status || hide != this.hide)){
            this.status = status;
            this.hide = hide;
            // Each animation starts from the view's current rotation and alpha, so a call made
            // mid-animation continues from where the view is instead of jumping.
            PropertyValuesHolder rotation;
            if (STATUS_CLOSE == status) {
                rotation = PropertyValuesHolder.ofFloat("rotation", this.itemView.getRotation(), 45);
            } else {
                rotation = PropertyValuesHolder.ofFloat("rotation", this.itemView.getRotation(), 0);
            }
            PropertyValuesHolder alpha;
            if (hide) {
                alpha = PropertyValuesHolder.ofFloat("alpha", this.itemView.getAlpha(), 0);
            } else {
                alpha = PropertyValuesHolder.ofFloat("alpha", this.itemView.getAlpha(), 1);
            }
            ObjectAnimator.ofPropertyValuesHolder(this.itemView, rotation, alpha).setDuration(280).start();
        }
    }

}
