/*
 * Drag-sort list view that is never measured taller than 220dp.
 */
package cn.quavatro.xinyu.common.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;

import cn.quavatro.base.utills.SystemUtil;

public class MaxDragSortListView extends DragSortListView {
    private final int mMaxHeight;

    public MaxDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxHeight = SystemUtil.dip2px(context, 220);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so even a larger exact height from the parent is
        // capped at the limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
    }
}
