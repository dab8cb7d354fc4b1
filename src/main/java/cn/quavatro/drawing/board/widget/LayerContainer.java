/*
 * Stacks every non-GONE child in the top-left corner of the padded area, offset only by its own
 * left and top margins, so later children draw over earlier ones like layers. onMeasure sizes the
 * container to the largest child plus its margins and padding. When either dimension was not
 * EXACTLY, it then measures MATCH_PARENT children again against that settled size. onLayout places
 * each child at its measured size. The generateLayoutParams and checkLayoutParams overrides make
 * sure children carry the nested margin-aware LayoutParams, which the casts in onMeasure and
 * onLayout rely on.
 */
package cn.quavatro.drawing.board.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LayerContainer extends ViewGroup {
    /**
     * Holds the MATCH_PARENT children found in the first pass; it is cleared at the start and end
     * of each onMeasure, so no child reference outlives a measure pass.
     */
    private final ArrayList<View> mMatchParentChildren = new ArrayList<>(1);

    public LayerContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // Only when the parent fixes both dimensions can a MATCH_PARENT child get its final size
        // in the first pass; otherwise this view's size is unknown until all children are
        // measured, so those children need a second pass.
        final boolean measureMatchParentChildren =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
                        MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        mMatchParentChildren.clear();
        int maxWidth = 0;
        int maxHeight = 0;
        int childState=0;
        for (int i=0;i<count;i++){
            final View child = getChildAt(i);
            if(child.getVisibility()==GONE){
                continue;
            }
            // Used width and height are both zero because children overlap instead of sitting side
            // by side, so each child is offered the full space.
            measureChildWithMargins(child,widthMeasureSpec,0,heightMeasureSpec,0);
            final LayoutParams lp = (LayoutParams)child.getLayoutParams();
            maxWidth = Math.max(maxWidth,child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin);
            maxHeight = Math.max(maxHeight,child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin);
            // Collects the children's too-small state bits so resolveSizeAndState can report them
            // upward; the height bits are shifted into place where they are passed below.
            childState = combineMeasuredStates(childState,child.getMeasuredState());
            if(measureMatchParentChildren){
                if(lp.width==ViewGroup.LayoutParams.MATCH_PARENT || lp.height==ViewGroup.LayoutParams.MATCH_PARENT){
                    mMatchParentChildren.add(child);
                }
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // Example: with an AT_MOST 500 width spec, a widest child of 300 and padding of 10 on each
        // side, the width resolves to 320; an EXACTLY spec yields its own size whatever the
        // children need.
        setMeasuredDimension(
                resolveSizeAndState(maxWidth,widthMeasureSpec,childState),
                resolveSizeAndState(maxHeight,heightMeasureSpec,childState<<MEASURED_HEIGHT_STATE_SHIFT)
        );

        final  int matchParentCount = mMatchParentChildren.size();
        // Every MATCH_PARENT child is measured again against the size this view has now settled.
        if(matchParentCount>0){
            for (int i=0;i<matchParentCount;i++){
                final View child = mMatchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childWidthMeasureSpec;
                int childHeightMeasureSpec;

                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Example: measured width 320, padding 10+10 and margins 5+5 give an exact
                    // width of 290; Math.max turns a negative leftover into 0 when padding and
                    // margins exceed the size.
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(0, getMeasuredWidth()
                                    - getPaddingLeft() - getPaddingRight()
                                    - lp.leftMargin - lp.rightMargin),
                            MeasureSpec.EXACTLY);
                } else {
                    // A dimension that is not MATCH_PARENT is measured from the parent's original
                    // spec, as in the first pass.
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() +
                                    lp.leftMargin + lp.rightMargin,
                            lp.width);
                }

                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.max(0, getMeasuredHeight() - getPaddingTop()
                                    - getPaddingBottom() - lp.topMargin - lp.bottomMargin),
                            MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                            lp.height);
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        mMatchParentChildren.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        for (int i=0;i<count;i++){
            final View child = getChildAt(i);
            if(child.getVisibility()==GONE){
                continue;
            }
            final LayoutParams lp = (LayoutParams)child.getLayoutParams();
            // Only the left and top margins move a child; right and bottom margins affect
            // measuring but not placement, and there is no gravity.
            final int childLeft = left+lp.leftMargin;
            final int childTop = top+lp.topMargin;
            child.layout(childLeft,childTop,childLeft+child.getMeasuredWidth(),childTop+child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayerContainer.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayerContainer.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins survive the conversion when the source already has them; plain LayoutParams
        // carry over width and height only.
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayerContainer.LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayerContainer.LayoutParams(p);
    }

    @Override
    protected LayerContainer.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap_content in both dimensions.
        return new LayerContainer.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state is shown on children at once instead of being delayed.
        return false;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }
}
