/*
 * Runs a task in which two rewarded interstitial ads extend an ad-free period by 24 hours, with at
 * most five completions per day. initViews restores progress from SettingsStore and builds the
 * explanation text and the step view, and the submit button requests ads until two rewards are
 * counted. onAdReward updates and persists the counters and sets pendingComplete.
 * checkPendingComplete turns that flag into a success dialog from onAdClose or, if fragment state
 * was saved, from the next onResume. Members are sent back as soon as the fragment resumes.
 */
package cn.quavatro.xinyu.ui.tasks;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.toast.Alerts;

import app.settings.SettingsStore;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.StepView;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.resources.AppContext;

import app.listener.BackPressListener;

import java.io.Serializable;
import java.util.HashMap;

import membership.MemberManager;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import text.SpanBuilder;

import ads.AdListenerDefaults;
import ads.AdManager;
import ads.AdResult;
import ads.InterstitialListener;

public class TaskClearAdFragment extends BaseFragment implements View.OnClickListener, InterstitialListener {

    public TextView submitButton;
    public StepView stepView;
    /**
     * Rewards needed for one extension.
     */
    public final int requiredCount=2;
    /**
     * Rewards toward the next extension; any excess carries over past requiredCount, and the
     * stored value is restored only when the last reward was within 24 hours.
     */
    public int adCount =0;
    public int dailyAdCount = 0;
    /**
     * Epoch seconds until which the earned ad-free period runs; 0 when none was earned.
     */
    public long clearAdAt=0;
    /**
     * Set when a reward completes an extension, and cleared once the success dialog or toast is
     * issued.
     */
    public boolean pendingComplete=false;
    public final SettingsStore prefs = SettingsStore.getInstance();
    @Override
    public int getLayoutId() {
        return R.layout.fragment_tasks_view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Closes the screen with a limit hint once five extensions are recorded for the current
        // day.
        if (dailyAdCount >= 5) {
            Alerts.toastRes(R.string.string_task_clear_ad_max_hint);
            goBack();
        }
    }

    @Override
    public void initViews(View root) {
        AdManager.getInstance().init(getContext());
        long currentSecond=System.currentTimeMillis()/1000L;
        long lastTaskClearAdAt = prefs.getLong("task_media_clear_ad_last_at", 0L);
        // Uses a rolling window in seconds rather than a calendar day: a reward 80000 s ago is
        // kept, while one 90000 s ago leaves adCount at 0.
        if (lastTaskClearAdAt > currentSecond - 24 * 3600) {
            adCount = prefs.getInt("task_media_clear_ad_count", 0);
        }
        clearAdAt = prefs.getLong("media_clear_ad_at", 0L);
        // same day scope as used when the count is written
        dailyAdCount = prefs.getScopedInt("media_clear_ad_num", String.valueOf(currentSecond / 86400L), 0);
        // Each view starts with no pending success to report.
        pendingComplete = false;
        TextView tvContent = root.findViewById(R.id.content);
        SpanBuilder builder = new SpanBuilder();
        builder.appendStyled(AppContext.getString(R.string.string_task_explain), new ForegroundColorSpan(getResources().getColor(R.color.colorTitle)), new SuperscriptSpan()).append("\n　　").append(AppContext.getString(R.string.string_task_clear_ad_text))
                .append("\n\n").appendStyled(AppContext.getString(R.string.string_task_content), new ForegroundColorSpan(getResources().getColor(R.color.colorTitle)), new SuperscriptSpan())
                .appendStyled(AppContext.getString(R.string.string_task_clear_ad_content), new ForegroundColorSpan(getResources().getColor(R.color.colorText)),new RelativeSizeSpan(0.92f));
        builder.append("\n\n").append(AppContext.getString(R.string.string_task_text_member_start))
                .appendStyled(AppContext.getString(R.string.string_task_text_member_txt), new MemberManager.MemberPaySpan(), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(AppContext.getColor(R.color.colorAccentTitle)))
                .append(AppContext.getString(R.string.string_task_text_member_end));
        tvContent.setText(builder);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvTitle = root.findViewById(R.id.title);
        tvTitle.setText(R.string.string_task_clear_ad_title);
        submitButton = root.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        stepView = root.findViewById(R.id.step);
        stepView.setStep(0, getResources().getStringArray(R.array.task_clear_ad_texts));
        // After one reward this shows "(1/2)" and progress 0.5.
        stepView.setStepHint(1, "(" + adCount + "/" + requiredCount + ")");
        stepView.setProgress(adCount * 1.0f / requiredCount);

        // An ad-free period that is still running relabels the first and last steps as obtained
        // and +24 hours.
        if (clearAdAt > currentSecond) {
            stepView.setStepText(0, "已获得");
            stepView.setStepText(2, "+24小时");
        }

        root.findViewById(R.id.back).setOnClickListener(this);
    }
    public void setLoading(boolean loading) {
        if (submitButton == null) {
            return;
        }
        submitButton.setEnabled(!loading);
        if (loading) {
            submitButton.setText(R.string.string_task_loading);
        } else {
            // The label follows progress: done at two or more rewards, next after one, and
            // understand before any.
            submitButton.setText(adCount >= requiredCount ? R.string.string_done : (adCount > 0 ? R.string.string_task_next : R.string.string_understand));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MemberManager.getInstance().isUserMember()) {
            goBack();
        } else {
            checkPendingComplete();
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early while the ClickGuard service reports the click as blocked.
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) return;
        int id = view.getId();
        if (id == R.id.back) {
            goBack();
        }  else if (id == R.id.submit) {
            if (adCount < requiredCount) {
                setLoading(true);
                // This fragment is the listener, so the reward, close and error callbacks below
                // drive the button state.
                AdManager.getInstance().showInterstitial(getActivity(), true, this);
                return;
            }
            goBack();

        }
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdRelease(int type) {

    }

    @Override
    public void onAdShow(int position, boolean isExpired) {

    }

    @Override
    public void onAdClose(int position) {
        // Restores the button only if no completion is reported; otherwise it stays disabled while
        // the dialog opens or the screen closes.
        if (!checkPendingComplete()) {
            setLoading(false);
        }

    }

    @Override
    public void onAdError(int position, String message) {
        // A failed load re-enables the button and shows an error dialog.
        setLoading(false);
        Alerts.showErrorRes(getActivity(), R.string.string_msg_task_load_error, R.string.string_error);
    }

    @Override
    public void onAdTick(int position, long time) {

    }

    public boolean onBackWithData(Bundle result, HashMap<String, Serializable> extras) {
        return false;
    }

    public boolean onReceiveData(Bundle result, HashMap<String, Serializable> extras) {
        return false;
    }

    public boolean checkPendingComplete() {
        if (!pendingComplete) {
            return false;
        }
        FragmentManager manager=getParentFragmentManager();
        // Skips while the fragment manager has saved its state, when fragment transactions may not
        // be committed; pendingComplete stays true so onResume tries again.
        if (manager.isStateSaved()) {
            return false;
        }
        View view=getView();
        // Cleared before posting so that a repeated onAdClose or onResume cannot queue a second
        // dialog.
        pendingComplete = false;
        if (view!=null) {
            // Posted to the view's queue so the dialog opens after the current callback returns.
            view.post(() -> showSuccessDialog(manager));
        }else {
            Alerts.toastRes(R.string.string_msg_task_clear_ad_success);
            goBack();
        }
        return true;
    }

    private void showSuccessDialog(FragmentManager manager){
        Bundle args = ConfirmDialogFragment.createArguments(0, R.string.string_msg_task_clear_ad_success, R.string.string_confirm, 0);
        ConfirmDialogFragment dialogFragment= DialogManager.getInstance().showDialog(manager, ConfirmDialogFragment.class, args);
        // The confirm button's listener is a BackPressListener for the hosting activity.
        dialogFragment.setOnClickListener( new BackPressListener(getActivity() ));
    }
    public boolean goBack() {
        Activity activity= getActivity();
        if (activity!=null)
            activity.onBackPressed();
        // Returns false when no activity is attached and nothing was done.
        return activity!=null;
    }
    @Override
    public boolean onAdTouch(View view, int type) {
        return AdListenerDefaults.handleTouch(this, view, type);
    }


    @Override
    public boolean onAdReward(int type, int position, AdResult result) {
        // Only rewards at position 0 count.
        if (position == 0) {
            adCount++;
            long currentSecond=System.currentTimeMillis()/1000L;
            if (adCount >= requiredCount) {
                pendingComplete = true;
                // Keeps any excess beyond requiredCount; with two required, a count of 2 becomes
                // 0.
                adCount = adCount - requiredCount;
                // Stacks onto an unexpired period: with clearAdAt = now + 3600 the new end is now
                // + 90000; with an expired or zero value it becomes now + 86400.
                clearAdAt = Math.max(clearAdAt, currentSecond) + 86400L;
                dailyAdCount++;
                // Stored under today's day index, the scope initViews reads.
                prefs.putScopedInt("media_clear_ad_num", String.valueOf(currentSecond / 86400L), dailyAdCount);
                prefs.putLong("media_clear_ad_at", clearAdAt);
            }
            // Count and timestamp are saved for every reward, so partial progress survives for 24
            // hours.
            prefs.edit()
                    .putInt("task_media_clear_ad_count", adCount)
                    .putLong("task_media_clear_ad_last_at", currentSecond)
                    .apply();
            if (stepView != null) {
                stepView.setStepHint(1, "(" + adCount + "/" + requiredCount + ")");
                stepView.setProgress(adCount * 1.0f / requiredCount);
            }

        }
        return false;
    }
}
