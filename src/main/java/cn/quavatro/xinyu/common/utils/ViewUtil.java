package cn.quavatro.xinyu.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class ViewUtil {

    /**
     * Unhooks the drawables of the view and all its children from their views and empties the
     * view groups, so that a destroyed view tree holds on to neither drawables nor children.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // An AdapterView doesn't support removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
