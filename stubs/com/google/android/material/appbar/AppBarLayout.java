// Stand-in for Material's com.google.android.material.appbar.AppBarLayout: a vertical bar that can be expanded
// or collapsed (moved up by its scroll range).
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * How far the bar moves up when collapsed: its height less its minimum height.
     */
    public int getTotalScrollRange() {
        return Math.max(0, getHeight() - getMinimumHeight());
    }

    public void setExpanded(boolean expanded, boolean animate) {
        float target = expanded ? 0 : -getTotalScrollRange();
        if (animate) {
            animate().translationY(target).start();
        } else {
            setTranslationY(target);
        }
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, true);
    }
}
