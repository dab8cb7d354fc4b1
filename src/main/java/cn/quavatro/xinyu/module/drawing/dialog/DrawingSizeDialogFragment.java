/*
 * Lets the user pick a canvas size, either from two fixed-ratio presets or by typing a custom
 * width and height. showWithSize sets defaultSize and a "create" or "change" mode before showing.
 * onCreateView selects the starting preset by routing a click through onClick. Preset clicks call
 * apply to fill or unlock the inputs, and submit validates both values before passing them to
 * OnSizeSubmitListener.
 */
package cn.quavatro.xinyu.module.drawing.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;

import toolkit.KeyboardUtils;
import app.toast.Alerts;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

public class DrawingSizeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Called only after both values pass the 99px minimum in onClick.
     */
    public interface OnSizeSubmitListener {
        void onSizeSubmit(int w, int h);
    }

    /**
     * Fallback size used for the input hints, for the preset values and for any field left empty;
     * showWithSize must set it before the view is built.
     */
    public final Point defaultSize = new Point();
    public OnSizeSubmitListener sizeListener;
    public TextView titleView;
    public EditText widthInput;
    public EditText heightInput;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            try {
                int w, h;
                // An empty field falls back to the default, so submitting custom mode with blank
                // fields sends defaultSize.
                if (this.widthInput.getText().toString().length() > 0) {
                    w = Integer.parseInt(this.widthInput.getText().toString());
                } else {
                    w = defaultSize.x;
                }

                if (this.heightInput.getText().toString().length() > 0) {
                    h = Integer.parseInt(this.heightInput.getText().toString());
                } else {
                    h = defaultSize.y;
                }

                // Each side must be at least 99; the first one that fails gets focus and a toast,
                // and the dialog stays open.
                if (w < 99) {
                    widthInput.requestFocus();
                    Alerts.toast("宽度不能小于99px");
                    return;
                }

                if (h < 99) {
                    heightInput.requestFocus();
                    Alerts.toast("高度不能小于99px");
                    return;
                }

                if (sizeListener != null) {
                    sizeListener.onSizeSubmit(
                            w, h
                    );
                }
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Alerts.toast("输入不合法！");
            }
        } else if (!v.isSelected()) {
            // Makes the clicked preset the only selected view among its siblings.
            final ViewGroup parent = (ViewGroup) v.getParent();
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);
                child.setSelected(child == v);
            }
            switch (v.getId()) {
                case R.id.id_new_drawing_custom:
                    apply(0, "自定义画布尺寸");
                    KeyboardUtils.showSoftInput(this.widthInput);
                    break;
                case R.id.id_new_drawing_rectangle:
                    KeyboardUtils.hideSoftInput(this.widthInput);
                    // Example with the 1280 default: 1280 / (9/16) = 2275.55, which apply
                    // truncates to a height of 2275.
                    apply(9f / 16, "手机海报（推荐）");
                    break;
                case R.id.id_new_drawing_square:
                    KeyboardUtils.hideSoftInput(this.widthInput);
                    apply(1.0f, "微信朋友圈（推荐）");
                    break;
                default:
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }


        View sizeView = inflater.inflate(R.layout.drawing_fragment_dialog_drawing_size, container, false);
        for (int id : new int[]{
                R.id.id_new_drawing_custom, R.id.id_new_drawing_rectangle, R.id.id_new_drawing_square
        }) {
            sizeView.findViewById(id).setOnClickListener(this);
        }
        this.titleView = sizeView.findViewById(R.id.title);
        this.widthInput = sizeView.findViewById(R.id.width);
        this.heightInput = sizeView.findViewById(R.id.height);
        TextView submit = sizeView.findViewById(R.id.submit);
        submit.setOnClickListener(this);


        // This must run after the three fields above are assigned, because apply writes to them.
        // "change" mode starts on the custom preset and create mode on square. showWithSize never
        // puts a "title" key, so the resource defaults are used.
        if ("change".equals(arguments.getString("cmd", "create"))) {
            submit.setText(arguments.getInt("title", R.string.string_submit_change));
            onClick(sizeView.findViewById(R.id.id_new_drawing_custom));
        } else {
            submit.setText(arguments.getInt("title", R.string.string_submit_create));
            onClick(sizeView.findViewById(R.id.id_new_drawing_square));
        }
        return sizeView;
    }

    @Override
    public void onDestroy() {
        this.titleView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        getView().clearFocus();
        sizeListener = null;
        if (getView() != null) {
            ServiceLocator.get(ClickGuard.class).release(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        sizeListener = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume slides the container up 15dp to its resting place over 520ms.
        float translationY = DisplayUtils.dpToPx(15);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.2f);
        Animator animator = ObjectAnimator.ofFloat(getView().findViewById(R.id.container), "translationY", translationY, 0);
        animator.setInterpolator(interpolator);
        animator.setDuration(520);
        animator.start();
    }

    /**
     * The sign of w + h picks the mode. showDefault passes -1 and -1, a sum of -2, which gives
     * create mode with a 1280x1280 default.
     */
    public void showWithSize(FragmentManager fragmentManager, int w, int h, OnSizeSubmitListener sizeListener) {
        Bundle bundle = new Bundle();
        if (w + h > 0) {
            defaultSize.set(w, h);
            bundle.putString("cmd", "change");
        } else {
            defaultSize.set(1280, 1280);
            bundle.putString("cmd", "create");
        }
        this.setArguments(bundle);
        this.sizeListener = sizeListener;
        super.show(fragmentManager, DrawingSizeDialogFragment.class.getName());
    }

    public void showDefault(FragmentManager fragmentManager, OnSizeSubmitListener sizeListener) {
        showWithSize(fragmentManager, -1, -1, sizeListener);
    }

    /**
     * The hints always show defaultSize. A rate at or below 0.0001 means custom, so both fields
     * are enabled and cleared to expose the hints. Any other rate locks the fields at
     * defaultSize.x and x / rate.
     */
    public final void apply(float rate, String title) {
        this.titleView.setText("" + title);
        this.widthInput.setHint("" + defaultSize.x);
        this.heightInput.setHint("" + defaultSize.y);
        if (rate <= 0.0001) {
            // 可编辑
            this.widthInput.setEnabled(true);
            this.heightInput.setEnabled(true);
            this.widthInput.setText("");
            this.heightInput.setText("");
        } else {
            // 不可编辑
            this.widthInput.setEnabled(false);
            this.heightInput.setEnabled(false);
            this.widthInput.setText("" + defaultSize.x);
            this.heightInput.setText("" + (int) (defaultSize.x / rate));
        }
    }
}
