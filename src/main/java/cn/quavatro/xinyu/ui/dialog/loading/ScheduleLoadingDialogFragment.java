/*
 * Shows a non-cancelable loading dialog pinned to the bottom of the screen, with a circular
 * progress view, a percent label, a message and an optional cancel button. Callers may set the
 * message, cancel button and progress before the view exists: those values are stored in bundles
 * and applied in onCreateView, and after the view is created they go straight to the widgets. When
 * the progress view reports a value above 99, the dialog dismisses itself.
 */
package cn.quavatro.xinyu.ui.dialog.loading;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.progress.CircleProgressView;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import sg.SpanFormatter;

import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingController;

public class ScheduleLoadingDialogFragment extends BaseDialogFragment implements ScheduleLoadingController, CircleProgressView.ProgressChangeListener {


    public CircleProgressView progressView;
    public TextView percentText;
    public TextView messageText;
    public TextView cancelButton;
    /**
     * Holds the cancel listener only while the button is not yet inflated, because a Bundle cannot
     * store it.
     */
    public View.OnClickListener cancelListener;
    /**
     * Holds "text", "cancel", "progress" and "duration" until onCreateView applies them.
     */
    public final Bundle bundles = new Bundle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        // Turning cancelable off here and on the dialog below blocks back-press and outside-touch
        // dismissal, so the dialog closes only by reaching full progress or by an explicit
        // dismiss.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onProgressStep(int step) {
        ProgressStepHelper.apply(this, step);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_schedule_loading, container, false);
        progressView = root.findViewById(R.id.loading);
        percentText = root.findViewById(R.id.id_progress_text);
        messageText = root.findViewById(R.id.text);
        cancelButton = root.findViewById(R.id.cancel);
        progressView.setOnProcessChangeListener(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        View containerView = root.findViewById(R.id.container);
        ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        // The content width is the smaller screen side, capped by DisplayUtils.dp(360.0F), so the
        // card keeps the same width in portrait and landscape.
        lp.width = Math.min(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels), DisplayUtils.dp(360.0F));

        // Replays values stored before inflation. Unset progress and duration fall back to 0.
        setMessage(bundles.getString("text"));
        setCancelButton(bundles.getString("cancel"), cancelListener);
        setProgress(bundles.getInt("progress", 0), bundles.getInt("duration", 0));
        return root;
    }

    @Override
    public void onDestroyView() {

        if (progressView != null) {
            progressView.setOnProcessChangeListener(null);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }

        messageText = null;
        cancelButton = null;
        progressView = null;
        percentText = null;
        // Once these are null, later setter calls write to bundles again instead of touching
        // released views.
        cancelListener = null;

        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }


    public ScheduleLoadingDialogFragment setCancelButton(String text, View.OnClickListener listener) {
        if (cancelButton != null) {
            // An empty or null text hides the button, but the listener is still attached.
            if (TextUtils.isEmpty(text)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setText(text);
                cancelButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setOnClickListener(listener);
        } else {
            this.cancelListener = listener;
            bundles.putString("cancel", text);
        }
        return this;
    }

    public ScheduleLoadingDialogFragment setMessage(CharSequence text) {
        if (messageText != null) {
            messageText.setText(text);
        } else {
            bundles.putString("text", text == null ? null : text.toString());
        }
        return this;
    }

    @Override
    public void updateMessage(CharSequence text) {
        this.setMessage(text);
    }

    @Override
    public void onProgressChanged(CircleProgressView view, int value) {
        // Reaching 100 closes the dialog, so callers finish by setting 100. Lower values update
        // the label, for example 42 shown as "42%" with the percent sign at 0.6 of the text size.
        if (value > 99) {
            dismissAllowingStateLoss();
        } else if (percentText != null) {
            percentText.setText(new SpanFormatter("" + value).format("%", new RelativeSizeSpan(0.6f)));
        }

    }

    @Override
    public void setProgress(int schedule, int animationDurationMs) {
        // A duration of -1 means the default animation of 3000 ms. Other values are passed on
        // unchanged.
        if (animationDurationMs == -1) {
            animationDurationMs = 3000;
        }

        if (progressView != null) {
            progressView.setProgress(schedule, animationDurationMs);
        } else {
            // Stored without animating, and replayed by onCreateView once the progress view
            // exists.
            bundles.putInt("progress", schedule);
            bundles.putInt("duration", animationDurationMs);
        }
    }
}
