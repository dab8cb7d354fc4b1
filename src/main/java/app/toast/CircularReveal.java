/*
 * Carries a reveal center from a launching screen to the launched one through Intent extras or
 * Bundle arguments under the keys "_cx" and "_cy", then animates a circle around that point. The
 * launch side takes a source view's screen center or offset point, optionally subtracts the
 * navigation bar height, stores it, starts the activity and suppresses the window transition so
 * the reveal is the visible one. The receiving side calls prepareActivityReveal or
 * prepareViewReveal to expand the root from that point after its first layout.
 * playActivityRevealAnimation later shrinks and fades the root back to the point and finishes the
 * activity, while playViewRevealAnimation only shrinks a view. A stored coordinate of 0 or less on
 * either axis turns every reveal off.
 */
package app.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import cn.quavatro.ui.R;

import java.lang.ref.WeakReference;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import systembar.NavigationBarHeight;

public class CircularReveal {
    // 活动页揭露动画时长（毫秒）
    public static final int ACTIVITY_REVEAL_DURATION = 800;
    // 非活动页视图揭露动画时长
    public static final int VIEW_REVEAL_DURATION = 520;

    /**
     * Passes true, so the coordinates are stored exactly as given with no navigation bar
     * adjustment.
     */
    public static Intent putRevealExtras(Intent intent, int cx, int cy) {
        return putRevealExtrasAdjusted(intent, cx, cy, true);
    }

    public static Intent putRevealExtrasAdjusted(Intent intent, int cx, int cy, boolean ignoreNavBar) {
        if (intent == null) {
            // A null intent is replaced by a new one, so callers must use the returned intent.
            intent = new Intent();
        }
        // When ignoreNavBar is false the navigation bar height is subtracted from y; for example
        // cy 1500 with a 120-pixel bar stores 1400.
        int y = !ignoreNavBar ? cy - ServiceLocator.get(NavigationBarHeight.class).getHeight(AppContext.getContext()) : cy;
        intent.putExtra("_cx", cx);
        intent.putExtra("_cy", y);
        return intent;
    }

    public static Intent putRevealFromView(Intent intent, View source) {
        // Defaults to false, so the bar height is subtracted from the view center, the opposite
        // default to putRevealExtras.
        return putRevealFromViewAdjusted(intent, source, false);
    }

    public static Intent putRevealFromViewAdjusted(Intent intent, View source, boolean ignoreNavBar) {
        // With a null source nothing is stored and the intent is returned as passed, which may
        // still be null.
        if (source != null) {
            int[] c = computeCenterOnScreen(source, ignoreNavBar);
            // computeCenterOnScreen has already applied the bar adjustment, so the no-subtraction
            // form of putRevealExtras is used to avoid subtracting it twice.
            intent = putRevealExtras(intent, c[0], c[1]);
        }
        return intent;
    }

    public static Intent putRevealFromViewOffset(Intent intent, View source, boolean ignoreNavBar, float offsetX, float offsetY) {
        if (source != null) {
            // The offsets are measured from the view's top-left corner on screen, not from its
            // center.
            int[] c = computeOffsetOnScreen(source, ignoreNavBar, offsetX, offsetY);
            intent = putRevealExtras(intent, c[0], c[1]);
        }
        return intent;
    }

    /**
     * Bundle counterpart of putRevealExtras, writing the same two keys that prepareViewReveal and
     * playViewRevealAnimation read.
     */
    public static Bundle putRevealArgs(Bundle args, int cx, int cy) {
        return putRevealArgsAdjusted(args, cx, cy, true);
    }

    public static Bundle putRevealArgsAdjusted(Bundle args, int cx, int cy, boolean ignoreNavBar) {
        if (args == null) {
            args = new Bundle();
        }
        int y = !ignoreNavBar ? cy - ServiceLocator.get(NavigationBarHeight.class).getHeight(AppContext.getContext()) : cy;
        args.putInt("_cx", cx);
        args.putInt("_cy", y);
        return args;
    }

    public static Bundle putRevealArgsFromView(Bundle args, View source) {
        // Like putRevealFromView, the bar height is subtracted by default.
        return putRevealArgsFromViewAdjusted(args, source, false);
    }

    public static Bundle putRevealArgsFromViewAdjusted(Bundle args, View source, boolean ignoreNavBar) {
        if (source != null) {
            int[] c = computeCenterOnScreen(source, ignoreNavBar);
            args = putRevealArgs(args, c[0], c[1]);
        }
        return args;
    }

    public static Bundle putRevealArgsFromViewOffset(Bundle args, View source, boolean ignoreNavBar, float offsetX, float offsetY) {
        if (source != null) {
            int[] c = computeOffsetOnScreen(source, ignoreNavBar, offsetX, offsetY);
            args = putRevealArgs(args, c[0], c[1]);
        }
        return args;
    }

    public static Activity prepareActivityReveal(Activity activity) {
        if (activity != null && isRevealEnabled()) {
            // 获取根视图
            View root = null;
            try {
                // The first child of the content frame is the activity's own layout; any failure
                // in this lookup, such as a null content view, leaves root null and skips the
                // reveal.
                root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            } catch (Exception e) {
                // ignore
            }
            Intent intent = activity.getIntent();
            if (intent == null || root == null) {
                return activity;
            }
            int cx = intent.getIntExtra("_cx", 0);
            int cy = intent.getIntExtra("_cy", 0);
            // Missing extras read as 0, so an absent point and a point on the top or left edge
            // both leave the activity without a reveal.
            if (cx <= 0 || cy <= 0) {
                return activity;
            }
            // 在根视图首次布局完成时立即执行揭露动画
            root.addOnLayoutChangeListener(new RevealLayoutListener(cx, cy));
        }
        return activity;
    }

    public static View prepareViewReveal(View rootView, Bundle arguments) {
        if (rootView != null && arguments != null && isRevealEnabled()) {
            int cx = arguments.getInt("_cx", 0);
            int cy = arguments.getInt("_cy", 0);
            if (cx <= 0 || cy <= 0) {
                return rootView;
            }
            // The listener fires on the next layout pass, so this must be called before the view
            // is first laid out for the reveal to play on entry.
            rootView.addOnLayoutChangeListener(new RevealLayoutListener(cx, cy));
        }
        return rootView;
    }

    public static int[] computeCenterOnScreen(View target, boolean ignoreNavBar) {
        int[] c = new int[]{0, 0};
        if (target == null) {
            return c;
        }
        target.getLocationOnScreen(c);
        // Adds half the view's size to its top-left screen position with integer division; a view
        // at (100, 400) sized 200 by 81 gives (200, 440), minus the bar height when ignoreNavBar
        // is false.
        c[0] += (target.getRight() - target.getLeft()) / 2;
        c[1] += (target.getBottom() - target.getTop()) / 2 - (!ignoreNavBar ? ServiceLocator.get(NavigationBarHeight.class).getHeight(target.getContext()) : 0);
        return c;
    }

    public static int[] computeOffsetOnScreen(View target, boolean ignoreNavBar, float offsetX, float offsetY) {
        int[] c = new int[]{0, 0};
        if (target == null) {
            return c;
        }
        target.getLocationOnScreen(c);
        // The float sums are truncated by the cast, so 100 plus an offset of 12.7 gives 112.
        c[0] = (int) (c[0] + offsetX);
        c[1] = (int) (c[1] + (offsetY - (!ignoreNavBar ? ServiceLocator.get(NavigationBarHeight.class).getHeight(target.getContext()) : 0)));
        return c;
    }

    /**
     * The prepare, play and start methods all check this, so it is the single switch for reveals;
     * it currently returns true.
     */
    public static boolean isRevealEnabled() {
        return true;
    }

    public static void startActivityWithReveal(Context context, Intent intent, View fromView, boolean ignoreNavBar) {
        startActivityWithRevealForResult(context, intent, fromView, ignoreNavBar, true, 0);
    }

    public static void startActivityWithRevealFlags(Context context, Intent intent, View fromView, boolean ignoreNavBar, boolean fadeTransition) {
        startActivityWithRevealForResult(context, intent, fromView, ignoreNavBar, fadeTransition, 0);
    }

    /**
     * Callers that do not pass fadeTransition, through startActivityWithReveal, get true.
     */
    public static void startActivityWithRevealForResult(Context context, Intent intent, View fromView, boolean ignoreNavBar, boolean fadeTransition, int requestCode) {
        if (context == null || intent == null) {
            return;
        }
        boolean isActivity = context instanceof Activity;
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and such a context
        // can never start for a result.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only a request code above 0 starts for a result; the two shorter overloads pass 0 and
        // start normally.
        if (isActivity && requestCode > 0) {
            ((Activity) context).startActivityForResult(putRevealFromViewAdjusted(intent, fromView, ignoreNavBar), requestCode);
        } else {
            context.startActivity(putRevealFromViewAdjusted(intent, fromView, ignoreNavBar));
        }

        if (isActivity) {
            // overridePendingTransition must follow the start call; with a source view it disables
            // the window animation so the new activity's own reveal is what the user sees,
            // otherwise the fade pair is applied only if requested.
            if (fromView != null && isRevealEnabled()) {
                ((Activity) context).overridePendingTransition(0, 0);
            } else if (fadeTransition) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    public static void startFragmentWithReveal(Fragment fragment, Intent intent, View fromView, boolean ignoreNavBar, boolean fadeTransition, int requestCode) {
        if (fragment == null || intent == null) {
            return;
        }
        // Starting through the fragment routes any result back to the fragment rather than to its
        // activity.
        if (requestCode > 0) {
            fragment.startActivityForResult(putRevealFromViewAdjusted(intent, fromView, ignoreNavBar), requestCode);
        } else {
            fragment.startActivity(putRevealFromViewAdjusted(intent, fromView, ignoreNavBar));
        }
        Activity activity = fragment.getActivity();
        // A detached fragment still starts the activity but no transition override is applied.
        if (activity == null) {
            return;
        }

        if (fromView != null && isRevealEnabled()) {
            activity.overridePendingTransition(0, 0);
        } else if (fadeTransition) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static boolean playActivityRevealAnimation(Activity activity) {
        if (activity == null || !isRevealEnabled()) {
            return false;
        }
        View root = null;
        try {
            root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
            // ignore
        }
        Intent intent = activity.getIntent();
        if (intent == null || root == null) {
            return false;
        }
        int cx = intent.getIntExtra("_cx", 0);
        int cy = intent.getIntExtra("_cy", 0);
        int right = root.getRight();
        int bottom = root.getBottom();
        // The root size is read before this check but is only used when both coordinates are
        // positive.
        if (cx <= 0 || cy <= 0) {
            return false;
        }
        // The radius reaches the farthest corner so the circle covers the whole root; center (300,
        // 500) in a 1080 by 1920 root gives hypot(780, 1420), about 1620.
        float distance = (float) Math.hypot(Math.max(cx, right - cx), Math.max(cy, bottom - cy));
        // Runs from the full radius down to 0, collapsing the root toward the stored point, the
        // reverse of the entry reveal.
        Animator circular = ViewAnimationUtils.createCircularReveal(root, cx, cy, distance, 0);
        // The fade runs alongside the collapse over the same 800 ms, dimming through 0.8 to 0.18.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 1f, 0.8f, 0.18f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(circular, alpha);
        animatorSet.setDuration(ACTIVITY_REVEAL_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator(2.0f));
        // The activity finishes when the animation ends, not when this method returns; true means
        // that exit is under way, and false means nothing was started.
        animatorSet.addListener(new ActivityRevealEndListener(activity));
        animatorSet.start();
        return true;
    }

    public static boolean playViewRevealAnimation(View targetView, Bundle arguments) {
        if (targetView == null || arguments == null || !isRevealEnabled()) {
            return false;
        }
        int cx = arguments.getInt("_cx", 0);
        int cy = arguments.getInt("_cy", 0);
        if (cx <= 0 || cy <= 0) {
            return false;
        }
        // Any exception while creating or starting the animator, such as from a detached view,
        // makes the method return false.
        try {
            int width = targetView.getRight();
            int height = targetView.getBottom();
            float distance = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
            Animator circular = ViewAnimationUtils.createCircularReveal(targetView, cx, cy, distance, 0);
            circular.setInterpolator(new DecelerateInterpolator(2.0f));
            circular.setDuration(VIEW_REVEAL_DURATION);
            // No end listener is attached, so nothing is hidden or finished after this collapse.
            circular.start();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Plays the entry reveal once the view has real bounds, expanding from the stored point.
     */
    public static class RevealLayoutListener implements View.OnLayoutChangeListener {
        public final int cx;
        public final int cy;

        public RevealLayoutListener(int cx, int cy) {
            this.cx = cx;
            this.cy = cy;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing itself first limits the reveal to the first layout pass, so later relayouts
            // do not replay it.
            v.removeOnLayoutChangeListener(this);
            final int boundedCx = cx;
            final int boundedCy = cy;
            if (boundedCx <= 0 || boundedCy <= 0) {
                return;
            }
            // The radius needs the laid-out right and bottom edges, which is why this runs in a
            // layout callback rather than at attach time.
            float distance = (float) Math.hypot(Math.max(boundedCx, v.getRight() - boundedCx), Math.max(boundedCy, v.getBottom() - boundedCy));
            Animator animator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, distance);
            animator.setInterpolator(new DecelerateInterpolator(2.0f));
            // The 800 ms activity duration is used even when the listener was attached through
            // prepareViewReveal.
            animator.setDuration(ACTIVITY_REVEAL_DURATION);
            animator.start();
        }
    }

    // 动画结束后隐藏根视图并关闭 Activity
    public static class ActivityRevealEndListener extends AnimatorListenerAdapter {
        /**
         * Held weakly so the running animation does not keep a closed activity in memory.
         */
        public final WeakReference<Activity> activityRef;

        public ActivityRevealEndListener(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The activity is read before the listeners are detached and the reference is cleared
            // further down.
            Activity activity = activityRef.get();
            super.onAnimationEnd(animation);
            animation.removeListener(this);
            // Clears every listener on the animation, not only this one.
            animation.removeAllListeners();
            if (activity != null) {
                try {
                    // Repeats the root lookup from playActivityRevealAnimation; a failure here
                    // only skips hiding the root, and finish still runs.
                    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (root != null) {
                        root.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Skips finish when the activity is already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // 清空引用，允许 GC 回收 Activity
            activityRef.clear();
        }
    }
}
