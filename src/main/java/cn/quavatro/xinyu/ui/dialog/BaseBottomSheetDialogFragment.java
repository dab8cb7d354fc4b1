/*
 * Base for bottom-sheet dialogs. onCreate applies the BottomSheetFragment style. onCreateDialog
 * passes the window and getNavColor() to the NavigationBarHeight service on API 23+, then calls
 * setupDialog. onCreateView calls initCancelable, inflates getLayoutId() and hands the view to
 * initView. Subclasses supply the layout and initView and may override the other hooks. show is
 * gated by canShow, so when the FragmentManager state is already saved the call returns silently
 * instead of committing.
 */
package cn.quavatro.xinyu.ui.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;

import com.google.android.material.bottomsheet.AppBottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

public abstract class BaseBottomSheetDialogFragment extends AppBottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog builds the dialog, otherwise the theme is not
        // applied to it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast assumes the superclass builds a BottomSheetDialog; setupDialog needs that type.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        //兼容Android 6.0以上，设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && dialog.getWindow() != null) {
            ServiceLocator.get(NavigationBarHeight.class).apply(dialog.getWindow(), getNavColor());
        }
        // Runs after the navigation color is applied, so an override of setupDialog sees a dialog
        // whose window is already configured.
        setupDialog(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ------------------------) 检查初始化配置(
        initCancelable();
        // ------------------------) 初始化(

        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // Substituting empty bundles means initView never receives null for arguments or saved
        // state.
        Bundle savedBundle = savedInstanceState != null ? savedInstanceState : new Bundle();
        View contentView = inflater.inflate(getLayoutId(), container, false);

        initView(contentView, arguments, savedBundle);
        return contentView;
    }

    /**
     * 本Fragment需要绑定的布局。
     *
     * @return LayoutID
     */
    public abstract int getLayoutId();

    /**
     * 书写，绑定View，传递Arguments，设置初始数据的地方。
     */
    public abstract void initView(View view, Bundle arguments, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView so that getView() still returns the view being torn
        // down.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When canShow is false nothing is committed and no tag is registered; the caller gets no
        // signal.
        if (!canShow(manager)) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * 是否可以执行弹窗展示，该方法将在真正执行@{@link #show(FragmentManager, String)}之前回调，
     * 通过返回值决策是否真正设定showing状态，以及执行显示。
     *
     * @param manager FragmentManager
     * @return 返回是否可展示，默认FragmentManager状态码Stated为false即可展示
     */
    public boolean canShow(FragmentManager manager) {
        // isStateSaved is true after onSaveInstanceState, when a normal show commit would throw
        // IllegalStateException.
        return !manager.isStateSaved();
    }

    /**
     * 该方法返回BottomSheetDialogFragment底部框背景对底部导航栏应用的颜色。
     *
     * @return ColorInt
     */
    public int getNavColor() {
        // Resolved through the fragment's resources, so it is only valid while the fragment is
        // attached, as it is during onCreateDialog.
        return getResources().getColor(R.color.colorNavigation);
    }

    /**
     * 您可以重写本方法，对@{@link android.app.Dialog}做配置。
     *
     * @param dialog {@link #onCreateDialog(Bundle)} 创建的Dialog对象。
     */
    public void setupDialog(BottomSheetDialog dialog) {
        // With this set, dismissing the sheet animates it down instead of removing it at once.
        dialog.setDismissWithAnimation(true);
    }

    /**
     * 设置Dialog是否可以取消。
     */
    public void initCancelable() {
        // Default is cancelable; subclasses override to call setCancelable(false) for sheets that
        // must not close on back or outside tap.
        setCancelable(true);
    }
}
