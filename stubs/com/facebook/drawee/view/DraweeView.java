// Stand-in for Fresco's com.facebook.drawee.view.DraweeView: an ImageView that shows its hierarchy's drawable,
// runs its controller while attached and can keep a fixed aspect ratio.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class DraweeView extends ImageView {

    private GenericDraweeHierarchy hierarchy;
    private DraweeController controller;
    private float aspectRatio = 0;
    private boolean attached;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        super.setImageDrawable(hierarchy.getTopLevelDrawable());
        if (controller != null) {
            controller.setHierarchy(hierarchy);
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public boolean hasHierarchy() {
        return hierarchy != null;
    }

    /**
     * Detaches the old controller and, while this view is attached, starts the new one's load.
     */
    public void setController(DraweeController controller) {
        if (this.controller == controller) {
            return;
        }
        if (this.controller != null) {
            this.controller.onDetach();
            this.controller.setHierarchy(null);
        }
        this.controller = controller;
        if (controller != null) {
            controller.setHierarchy(hierarchy);
            if (attached) {
                controller.onAttach();
            }
        } else if (hierarchy != null) {
            hierarchy.reset();
        }
    }

    public DraweeController getController() {
        return controller;
    }

    /**
     * Width divided by height; 0 or less lets the layout size the view alone.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == this.aspectRatio) {
            return;
        }
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller is attached on window attach alone; Fresco also requires the drawable to
        // be visible, and detaches the controller when it is hidden.
        attached = true;
        if (controller != null) {
            controller.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (controller != null) {
            controller.onDetach();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && controller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * With an aspect ratio, the side whose layout size is wrap_content or 0 follows the other one.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio > 0 && params != null) {
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            if (params.height == 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) ((width - horizontalPadding) / aspectRatio + verticalPadding);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
            } else if (params.width == 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) ((height - verticalPadding) * aspectRatio + horizontalPadding);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(width, widthMeasureSpec), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
