package app.guide;

import android.view.LayoutInflater;
import android.view.View;

import cn.quavatro.guideview.GuideComponent;

/**
 * Inflates the layout from {@link #getLayoutId()} and passes it to {@link #bindView(View)}.
 */
public abstract class GuideBuilder implements GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        int layout = getLayoutId();
        View view = null;
        // A layout id of 0 means no view: bindView is skipped and null is returned.
        if (layout != 0) {
            // Inflated without a root, so the layout root's layout_ attributes are not applied.
            view = inflater.inflate(layout, null);
            bindView(view);
        }
        return view;
    }


    public abstract int getLayoutId();

    public abstract void bindView(View view);

}
