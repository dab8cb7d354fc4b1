/*
 * Shows a dimming overlay with a hole over the target view, built from a GuideBuilder's settings.
 * show measures the target's bounds once, adds a MaskView that fills the decor view, and lays the
 * components out around that rect. The MaskView draws the dim and the hole, and for each touch
 * decides whether to keep it or let it through. maskView is set while the guide is shown: show
 * does nothing while it is set, and dismiss clears it, removes the view and tells the callback.
 */
package cn.quavatro.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide over an activity: a dimming mask with a hole over the target view and the components
 * placed around it. A touch dismisses it when auto dismiss is on.
 */
public class Guide {
    private final GuideBuilder config;
    private GuideBuilder.OnVisibilityChangedListener callback;
    /**
     * This is false by default, so the target's place is read on the screen.
     */
    private boolean checkLocInWindow;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
        this.callback = config.listener;
    }

    /**
     * With true, the target's place is read relative to the window instead of the screen.
     */
    public void setShouldCheckLocInWindow(boolean check) {
        this.checkLocInWindow = check;
    }

    public void setCallback(GuideBuilder.OnVisibilityChangedListener callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity == null || maskView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        // The rect is taken once here, so the hole does not follow the target if it moves later.
        maskView = new MaskView(activity, targetRect(content));
        LayoutInflater inflater = activity.getLayoutInflater();
        // Components whose view is null are skipped, so the mask's children and its component list
        // stay in step.
        for (Component component : config.components) {
            View view = component.getView(inflater);
            if (view != null) {
                maskView.addComponent(view, component);
            }
        }
        content.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onShown();
        }
    }

    public void dismiss() {
        MaskView view = maskView;
        if (view == null) {
            return;
        }
        // maskView is cleared first, so a second dismiss returns at once and onDismiss runs once
        // per show.
        maskView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * The target's bounds in the decor view, grown by the padding. Without a target it is an empty
     * rect in the middle of the screen, so components gather at the centre.
     */
    private RectF targetRect(View decor) {
        View target = config.targetView;
        if (target == null) {
            float x = decor.getWidth() / 2f;
            float y = decor.getHeight() / 2f;
            return new RectF(x, y, x, y);
        }
        int[] location = new int[2];
        int[] origin = new int[2];
        if (checkLocInWindow) {
            // Both places come from the same pair of calls, so their difference is the target's
            // offset in the decor view; e.g. a target at (40, 260) and a decor at (0, 60) give
            // left 40 and top 200.
            target.getLocationInWindow(location);
            decor.getLocationInWindow(origin);
        } else {
            target.getLocationOnScreen(location);
            decor.getLocationOnScreen(origin);
        }
        // E.g. a padding of 8 at density 2 grows each side by 16 px.
        float padding = dp(decor.getContext(), config.padding);
        float left = location[0] - origin[0];
        float top = location[1] - origin[1];
        return new RectF(left - padding, top - padding, left + target.getWidth() + padding,
                top + target.getHeight() + padding);
    }

    static float dp(Context context, float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }

    private final class MaskView extends ViewGroup {
        private final RectF target;
        private final Paint maskPaint = new Paint();
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Component> components = new ArrayList<>();

        MaskView(Context context, RectF target) {
            super(context);
            this.target = target;
            // A ViewGroup skips its own onDraw unless this is turned off, and the dim is drawn
            // there.
            setWillNotDraw(false);
            maskPaint.setColor(Color.argb(config.alpha, 0, 0, 0));
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void addComponent(View view, Component component) {
            components.add(component);
            // onLayout places child i by components.get(i), so views must only be added here.
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                // AT_MOST lets each component wrap its content, up to the mask's size.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                int anchor = component.getAnchor();
                // ANCHOR_OVER counts as vertical: the child is fitted along the target's width and
                // centred on the target vertically.
                boolean vertical = anchor == Component.ANCHOR_TOP || anchor == Component.ANCHOR_BOTTOM
                        || anchor == Component.ANCHOR_OVER;
                // Along the anchored side: start, end or centre of the target.
                if (vertical) {
                    x = fit(component.getFitPosition(), target.left, target.right, w);
                    // E.g. a target top of 200 and a child height of 50 put an ANCHOR_TOP child at
                    // y 150, right above the hole.
                    y = anchor == Component.ANCHOR_TOP ? target.top - h
                            : anchor == Component.ANCHOR_BOTTOM ? target.bottom : target.centerY() - h / 2f;
                } else {
                    y = fit(component.getFitPosition(), target.top, target.bottom, h);
                    // Every anchor that is neither vertical nor ANCHOR_LEFT puts the child right
                    // of the target.
                    x = anchor == Component.ANCHOR_LEFT ? target.left - w : target.right;
                }
                x += dp(getContext(), component.getXOffset());
                y += dp(getContext(), component.getYOffset());
                child.layout((int) x, (int) y, (int) x + w, (int) y + h);
            }
        }

        private float fit(int fitPosition, float start, float end, int size) {
            // E.g. with start 100, end 300 and size 50, FIT_START gives 100, FIT_END gives 250,
            // and any other value centres the child at 175.
            if (fitPosition == Component.FIT_START) {
                return start;
            } else if (fitPosition == Component.FIT_END) {
                return end - size;
            }
            return (start + end - size) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing into an offscreen layer means CLEAR erases only the dim drawn in it;
            // restoring then draws the layer over the activity.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            // With no target view the rect is empty, so the whole screen stays dimmed.
            if (!target.isEmpty()) {
                if (config.graphStyle == Component.CIRCLE) {
                    // The circle's diameter is the rect's longer side; e.g. 200 by 100 gives a
                    // radius of 100.
                    float radius = Math.max(target.width(), target.height()) / 2f;
                    canvas.drawCircle(target.centerX(), target.centerY(), radius, holePaint);
                } else {
                    float corner = dp(getContext(), config.corner);
                    canvas.drawRoundRect(target, corner, corner, holePaint);
                }
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inTarget = target.contains(event.getX(), event.getY());
            // A touch that goes through to the views underneath is not consumed here.
            boolean passThrough = inTarget ? !config.overlayTarget : config.outsideTouchable;
            // With auto dismiss, any lift ends the guide. A pass-through touch ends it already on
            // the down, because the mask sees none of that gesture's later events.
            if (event.getAction() == MotionEvent.ACTION_UP && config.autoDismiss) {
                dismiss();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && passThrough && config.autoDismiss) {
                dismiss();
            }
            // Returning false on the down lets the touch go on to the views underneath.
            return !passThrough;
        }
    }
}
