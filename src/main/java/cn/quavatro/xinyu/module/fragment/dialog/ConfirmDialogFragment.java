/*
 * Shows a confirmation dialog whose four labels come from fragment arguments built by getBundle. A
 * tap on the submit or cancel label is reported to a listener registered through
 * setOnClickListener. onCreate fixes the transparent style, onCreateDialog drops the window title,
 * and onCreateView paints a rounded background and fills each label through initContentView,
 * hiding any label whose text is empty. A tap dismisses the dialog first and then passes the
 * tapped view's id to the listener.
 */
package cn.quavatro.xinyu.module.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.widget.drawable.ColorRoundedDrawable;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.ViewUtil;

import java.lang.ref.WeakReference;

public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Held weakly, so the caller must keep its own reference to the listener; once the listener is
     * collected, a tap only dismisses the dialog.
     */
    private WeakReference<DialogInterface.OnClickListener> mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener == null ? null : new WeakReference<>(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
        // setBackground exists only from API 16; older versions take the same rounded drawable
        // through setBackgroundDrawable. The 12 dp corner radius is converted to pixels for the
        // current screen density.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new ColorRoundedDrawable(SystemUtil.dip2px(ContextHolder.getContext(), 12.0f), getResources().getColor(R.color.colorPrimary)));
        } else {
            view.setBackgroundDrawable(new ColorRoundedDrawable(SystemUtil.dip2px(ContextHolder.getContext(), 12.0f), getResources().getColor(R.color.colorPrimary)));
        }
        Bundle bundle = getArguments();
        // Without arguments an empty bundle is used, so every label falls back to an empty string
        // and is hidden.
        if (bundle == null) {
            bundle = new Bundle();
        }
        initContentView(view, R.id.title, bundle.getString("title", ""),0, null);
        initContentView(view, R.id.content, bundle.getString("content", ""),0, null);
        // Only the submit label gets the accent color; passing 0 for the other labels keeps the
        // color set in the layout.
        initContentView(view, R.id.submit, bundle.getString("submit", ""), getResources().getColor(R.color.colorAccent), this);
        initContentView(view, R.id.cancel, bundle.getString("cancel", ""), 0, this);
        return view;
    }

    private void initContentView(View view, int id, String content, int color, View.OnClickListener onClicker) {
        TextView textView = view.findViewById(id);
        // Null or empty text sets the view to GONE, so it takes no space in the layout and gets no
        // click listener.
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            if (color != 0) {
                textView.setTextColor(color);
            }
            if (onClicker != null) {
                textView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The listener is looked up before the dialog is dismissed. dismissAllowingStateLoss
        // avoids an exception if the host has already saved its state.
        DialogInterface.OnClickListener clickListener = mOnClickListener == null ? null : mOnClickListener.get();
        dismissAllowingStateLoss();
        if (clickListener == null) {
            return;
        }
        // The second argument is the tapped view's id, R.id.submit or R.id.cancel, not a
        // DialogInterface.BUTTON_* constant, so the listener must compare its which argument
        // against those ids.
        clickListener.onClick(getDialog(), v.getId());
    }

    @Override
    public void onDestroyView() {
        // Runs before super so that getView still returns the inflated layout.
        ViewUtil.unbindDrawables(getView());
        super.onDestroyView();
    }


    /**
     * Builds the arguments for setArguments under the same keys that onCreateView reads. A null or
     * empty string hides that label; for example, a null cancel leaves only the submit button.
     */
    public static Bundle getBundle(String title, String content, String submit, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("submit", submit);
        bundle.putString("cancel", cancel);
        return bundle;
    }

}
