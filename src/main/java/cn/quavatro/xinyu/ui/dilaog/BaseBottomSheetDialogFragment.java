/*
 * Base for bottom sheet dialogs: subclasses supply a layout id and initView, and handle clicks as
 * the View.OnClickListener this class declares. The dialog is themed on creation with a style, a
 * translucent status bar with dark status icons and a navigation bar color, and then onInitDialog
 * lets subclasses adjust it. The layout is inflated in onCreateView, and its drawables are
 * released in onDestroyView.
 */
package cn.quavatro.xinyu.ui.dilaog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.ViewUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private  View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Status bar flags are applied only from API 19 and the navigation bar color only from API
        // 21, the levels where these window calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarUtil.setStatusBarDarkTheme(dialog.getWindow(), true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The hook runs after the base window setup, so overrides see the themed dialog; the
        // default enables animated dismiss.
        onInitDialog(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view
        // itself; initView runs before the view is returned.
        mView = inflater.inflate(getLayoutViewId(), container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Unbinds while getView still returns the view, which is why it runs before
        // super.onDestroyView.
        ViewUtil.unbindDrawables(getView());
        mView = null;
        super.onDestroyView();
    }
    protected abstract int getLayoutViewId();

    protected void onInitDialog(BottomSheetDialog dialog){
        dialog.setDismissWithAnimation(true);
    }

    protected abstract void initView(View view);

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits a removal of this fragment from the manager before super.show adds it again
        // under the tag.
        manager.beginTransaction().remove(this).commit();
        super.show(manager,tag);
    }
}
