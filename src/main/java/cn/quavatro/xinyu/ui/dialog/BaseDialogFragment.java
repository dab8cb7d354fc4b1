/*
 * Base for dialog fragments that keeps one content view across view recreation. The first
 * onCreateView inflates and initializes rootView. Later calls detach the cached view from its old
 * parent and reuse it. A "first" flag in the saved bundle tells later hooks which case ran. After
 * afterViewCreated, an idle handler defers onViewReady until the main queue drains. onStart pins
 * the window to the bottom at full screen width and wrap-content height, lets adjustWindow tweak
 * the params, and applies the navigation color on API 23+. onDestroy releases and clears rootView.
 */
package cn.quavatro.xinyu.ui.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

public abstract class BaseDialogFragment extends androidx.fragment.app.BaseDialogFragment {

    /**
     * Cached across onCreateView calls; null before the first inflate and again after onDestroy.
     */
    public View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // When savedInstanceState is non-null this is the same bundle, so the "first" flag written
        // below goes into it too.
        final Bundle savedBundle = savedInstanceState != null ? savedInstanceState : new Bundle();

        if (rootView == null) {
            // Returns null when getLayoutId() is 0 or below and createContentView is not
            // overridden, which leads to the exception.
            rootView = createContentView(inflater, container);
            if (rootView == null) {
                throw new RuntimeException("Fragment View 不能为空!");
            }
            initView(rootView, arguments, savedBundle);
            // Set after initView, so only afterViewCreated and onViewReady see "first"; false
            // marks a reused view.
            savedBundle.putBoolean("first", true);
        } else {
            // A view still attached to a previous parent cannot be added to a new one; addView
            // would throw IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            savedBundle.putBoolean("first", false);
        }

        afterViewCreated(rootView, arguments, savedBundle);
        // 触发ViewReady
        Looper.myQueue().addIdleHandler(() -> notifyViewReady(arguments, savedBundle));
        return rootView;
    }

    /**
     * 主线程空闲时回调{@link #onViewReady}，返回false以移除该IdleHandler。
     *
     * @param arguments    Arguments
     * @param saveInstance SaveInstance
     * @return false
     */
    public final boolean notifyViewReady(Bundle arguments, Bundle saveInstance) {
        // rootView can be null here if onDestroy ran before the queue went idle; the callback is
        // then skipped.
        if (rootView != null) {
            onViewReady(rootView, arguments, saveInstance);
        }
        return false;
    }

    /**
     * 该方法创建并设置本Fragment的内容View，如果需要自定义请重写此方法，否则默认用{@link #getLayoutId()}
     * 返回ID创建一个View。如果@{@link #getLayoutId()}返回值小于等于0，需要重写此方法返回一个View，否则会抛出异常。
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @return View
     */
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        int res = getLayoutId();
        // Example: getLayoutId() returning 0 yields null here, and onCreateView then throws.
        return res > 0 ? inflater.inflate(res, container, false) : null;
    }

    /**
     * 该@LayoutRes Int资源ID用于创建并渲染Fragment所需要的布局View，如果无需自行渲染View，
     * 可以忽略实现此方法，并重写{@link #createContentView(LayoutInflater, ViewGroup)}并返回一个自定义View。
     *
     * @return 返回资源ID
     */
    public abstract @LayoutRes int getLayoutId();

    /**
     * 每次创建或复用内容View后、{@link #onViewReady}之前回调。
     *
     * @param contentView View
     * @param arguments   Arguments
     * @param saveInstance SaveInstance
     */
    public void afterViewCreated(View contentView, Bundle arguments, Bundle saveInstance) {

    }


    /**
     * 在主线程消息队列空闲时触发。
     *
     * @param contentView  View
     * @param arguments    Arguments
     * @param saveInstance SaveInstance
     */
    public abstract void onViewReady(View contentView, Bundle arguments, Bundle saveInstance);

    /**
     * 书写，绑定View，传递Arguments，设置初始数据的地方。
     *
     * @param contentView  View
     * @param arguments    Arguments
     * @param saveInstance SaveInstance
     */
    public abstract void initView(View contentView, Bundle arguments, Bundle saveInstance);

    @Override
    public void onDestroy() {
        // Released before clearing the field; the next instance builds a fresh view.
        ServiceLocator.get(ClickGuard.class).release(rootView);
        rootView = null;
        super.onDestroy();
    }

    /**
     * 清理从父容器动移除本View。
     */
    @Override
    public void onDestroyView() {
        // Detaching here lets the cached rootView be re-added on the next onCreateView while the
        // fragment itself survives.
        ViewParent parent = rootView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the content view's own background and corners
            // show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width equals the display width in pixels, for example 1080 on a 1080-pixel-wide
            // screen; height follows content.
            params.width = metrics.widthPixels;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // adjustWindow runs before setAttributes, so any changes it makes to params are
            // applied.
            adjustWindow(params, metrics);
            window.setAttributes(params);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses the fixed colorNavigation color; there is no getNavColor hook here as in
                // the bottom-sheet base.
                ServiceLocator.get(NavigationBarHeight.class).apply(window, getResources().getColor(R.color.colorNavigation, null));
            }
        }
    }

    /**
     * 该方法用于进一步调整Dialog Window尺寸，默认配置为底部显示且宽度为屏幕宽度。
     *
     * @param params Dialog Window Params
     * @param metrics Screen DisplayMetrics
     */
    public void adjustWindow(WindowManager.LayoutParams params, DisplayMetrics metrics) {

    }
}
