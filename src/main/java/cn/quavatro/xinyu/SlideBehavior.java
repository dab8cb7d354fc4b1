/*
 * Attaches to a SlideLayoutBak inside a CoordinatorLayout, logs each constructor call and each
 * dependency or nested-scroll callback as a warning, and then leaves the work to the base
 * Behavior.
 */
package cn.quavatro.xinyu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.xinyu.common.widget.SlideLayoutBak;

public class SlideBehavior extends CoordinatorLayout.Behavior<SlideLayoutBak> {

    public SlideBehavior() {
        ELog.w("SlideBehavior");
    }

    /**
     * CoordinatorLayout uses the (Context, AttributeSet) form when the behavior is named in layout
     * XML.
     */
    public SlideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        ELog.w("SlideBehavior");
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull SlideLayoutBak child, @NonNull View dependency) {
        ELog.w("layoutDependsOn    child:"+child+"    dependency:"+dependency);
        // Returning true makes every sibling a dependency, so onDependentViewChanged fires
        // whenever any sibling moves or resizes.
        return true;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull SlideLayoutBak child, @NonNull View dependency) {
        ELog.w("onDependentViewChanged    child:"+child+"    dependency:"+dependency);
        // The base implementation returns false, which reports the child's size and position as
        // unchanged.
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull SlideLayoutBak child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        ELog.w("onNestedScroll    child:"+child+"    target:"+target);
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }


}
