// Stand-in for Slidr's com.r0adkll.slidr.Slidr: lets the user swipe an activity away from its left edge.
package com.r0adkll.slidr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

/**
 * Lets the user swipe an activity away by wrapping its content in a panel that follows a drag and
 * finishes the activity. This stub only slides from the left, ignores any slide listener in the
 * config, and its attach returns nothing; Slidr's attach returns a SlidrInterface for locking and
 * unlocking the slide.
 */
public final class Slidr {

    private Slidr() {
    }

    /**
     * Wraps the activity's content in a panel that follows a horizontal drag and finishes the
     * activity once the drag passes the distance or speed threshold.
     */
    public static void attach(Activity activity, SlidrConfig config) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        SliderPanel panel = new SliderPanel(activity, config);
        panel.addView(content);
        decorView.addView(panel, 0);
    }

    private static class SliderPanel extends FrameLayout {
        private final Activity activity;
        private final SlidrConfig config;
        private final Paint scrimPaint = new Paint();
        private final int touchSlop;
        private VelocityTracker velocityTracker;
        private float downX;
        private float downY;
        private boolean dragging;

        SliderPanel(Context context, SlidrConfig config) {
            super(context);
            this.activity = (Activity) context;
            this.config = config;
            this.touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() / Math.max(config.getSensitivity(), 0.01f));
            setWillNotDraw(false);
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean fromEdge = !config.isEdgeOnly() || downX <= getWidth() * config.getEdgeSize();
                    float dx = event.getX() - downX;
                    if (fromEdge && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                        dragging = true;
                        downX = event.getX() - content().getTranslationX();
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!dragging) {
                return event.getActionMasked() == MotionEvent.ACTION_DOWN && !config.isEdgeOnly();
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content().setTranslationX(Math.max(0, event.getX() - downX));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    boolean close = velocity > config.getVelocityThreshold()
                            || content().getTranslationX() > getWidth() * config.getDistanceThreshold();
                    settle(close);
                    break;
                default:
                    break;
            }
            return true;
        }

        private void settle(boolean close) {
            content().animate().translationX(close ? getWidth() : 0)
                    .setUpdateListener(animation -> invalidate())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (close) {
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    }).start();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            View content = content();
            if (content != null && content.getTranslationX() > 0 && getWidth() > 0) {
                float percent = content.getTranslationX() / getWidth();
                float alpha = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * percent;
                scrimPaint.setColor(config.getScrimColor());
                scrimPaint.setAlpha((int) (alpha * 255));
                canvas.drawRect(0, 0, content.getTranslationX(), getHeight(), scrimPaint);
            }
            super.dispatchDraw(canvas);
        }
    }
}
