/*
 * Hosts a DrawingBoard inside a scale-and-drag container and keeps a floating layer control view
 * in step with it. The control view is created and added once inflation finishes, then registered
 * as the board's layer control listener. It reloads its parameters when the layout size changes or
 * a caller asks, and follows the board on every scale or translation change. A click on the layout
 * goes to the currently selected layer when the board's updateLayerClickSelectStatus returns false
 * and a layer is selected.
 */
package cn.quavatro.drawing.board;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.controller.LayerControlView;
import cn.quavatro.drawing.board.widget.ScaleDragLayout;

public class DrawingBoardLayout extends ScaleDragLayout<DrawingBoard> {

    /**
     * Assigned only in onFinishInflate, so it stays null for a layout built in code; the size and
     * movement callbacks check for null before using it.
     */
    private LayerControlView mControlView;

    public DrawingBoardLayout(Context context) {
        super(context);
    }

    public DrawingBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawingBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateControlViewParams() {
        if (mControlView != null){
            mControlView.reloadControlViewParams(getView());
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Children such as the control view may draw into the padding area instead of being cut
        // off at it.
        setClipToPadding(false);
        LayoutTransition transition = getLayoutTransition();
        if (transition != null){
            // Shortens animated child changes to 180 ms, but only when a LayoutTransition is set,
            // for example through animateLayoutChanges in XML.
            transition.setDuration(180);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mControlView = LayerControlView.create(getContext());
        addView(mControlView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The board reports layer events directly to the control view, so the view must be created
        // and added before it is set as the listener.
        getView().setLayerControlListener(mControlView);
    }

    @Override
    protected void onLayoutClick() {
        ELog.w("onLayoutClick");
        // updateLayerClickSelectStatus always runs first; the selected layer is clicked only when
        // it returns false and a selection exists.
        if(!getView().updateLayerClickSelectStatus() && getView().getSelectLayer() != null){
            getView().performLayerClick(getView().getSelectLayer());
        }
    }

    @Override
    protected void onContentViewScaleChange(float factor, float pivotX, float pivotY) {
        if (mControlView != null){
            // The second argument is true for a scale change here and false for a translation
            // change below, so the control view can tell the two kinds of movement apart.
            mControlView.onBoardMove(getView(),true);
        }
    }

    @Override
    protected void onContentViewTranslationChange(float x, float y) {
        if (mControlView != null){
            mControlView.onBoardMove(getView(),false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mControlView != null){
            mControlView.reloadControlViewParams(getView());
        }
    }
}
