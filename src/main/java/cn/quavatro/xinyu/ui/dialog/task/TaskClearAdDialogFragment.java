/*
 * Shows a non-cancelable task dialog that removes ads for 24 hours in return for watching two
 * rewarded ads, with at most five such rewards per day. onCreateView restores the partial ad
 * count, the ad-free expiry and today's reward count from SettingsStore. The submit button starts
 * a rewarded ad with this fragment as the listener. onAdEvent counts each completed ad, grants and
 * persists the reward once two are reached, and sets the rewarded flag, which onAdFinished then
 * reads to decide between closing and re-enabling the button. Becoming a member, or already having
 * five rewards today, closes the dialog.
 */
package cn.quavatro.xinyu.ui.dialog.task;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import app.drawable.RoundRectDrawable;
import app.toast.Alerts;

import app.settings.SettingsStore;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.StepView;

import membership.MemberManager;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.resources.AppContext;

import text.SpannableBuilder;

import ads.AdManager;
import ads.AdResult;
import ad.InterstitialDefaults;
import ads.InterstitialListener;

public class TaskClearAdDialogFragment extends BaseDialogFragment implements
        View.OnClickListener,
        InterstitialListener {

    public StepView stepView;
    public TextView submitButton;
    /**
     * Number of completed ads needed per reward; also the divisor for the step hint and the
     * progress bar.
     */
    public final int requiredSteps = 2;
    /**
     * Completed ads toward the next reward, persisted under task_media_clear_ad_count; after a
     * reward it is reduced by requiredSteps rather than zeroed.
     */
    public int adStepCount = 0;
    /**
     * Rewards granted today, stored per day bucket (epoch seconds / 86400); five or more closes
     * the dialog on open.
     */
    public int dailyAdCount = 0;
    /**
     * Epoch seconds until which ads stay cleared, persisted under media_clear_ad_at.
     */
    public long adFreeUntil = 0;
    /**
     * Set by onAdEvent when a reward is granted and read by onAdFinished; reset to false each time
     * the view is built.
     */
    public boolean rewarded = false;
    public final SettingsStore prefs = SettingsStore.getInstance();


    @Override
    public boolean onViewEvent(View view, int eventType) {
        return InterstitialDefaults.handleDefault(this, view, eventType);
    }

    @Override
    public void onAdProgress(int type, long progress) {
    }


    @Override
    public void onAdClosed(int type, boolean isAutomatic) {
    }

    @Override
    public void onAdLoaded(int type) {

    }

    @Override
    public void onAdError(int type, String error) {
        // Restores the button from its loading state so the user can try again.
        updateSubmitButton(false);
        Alerts.showErrorRes(getActivity(), R.string.string_msg_task_load_error, R.string.string_error);
    }

    @Override
    public void onClick(View view) {
        // The guard returns true for clicks that should be ignored, so rapid repeat taps do not
        // start several ads.
        if (ServiceLocator.get(ClickGuard.class).check()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.submit) {
            // While fewer than two ads are done, the button shows a loading label until onAdError
            // or onAdFinished restores it; once enough ads are counted, submit only closes the
            // dialog.
            if (adStepCount < requiredSteps) {
                updateSubmitButton(true);
                AdManager.getInstance().showRewardAd(getActivity(), true, this);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        // Back presses and outside taps cannot close the dialog, so only the cancel and submit
        // buttons dismiss it.
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_task_view, container, false);
        view.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        final long now = System.currentTimeMillis() / 1000;
        final long key = prefs.getLong("task_media_clear_ad_last_at", 0);
        // Partial progress is kept only if the last ad was within 24 hours; for example, a last ad
        // at now - 90000 leaves adStepCount at 0.
        if (key > (now - 86400)) {
            adStepCount = prefs.getInt("task_media_clear_ad_count", 0);
        }
        adFreeUntil = prefs.getLong("media_clear_ad_at", 0);
        // The day bucket is the whole number of days since the epoch, e.g. now = 172800 gives key
        // "2", so the count restarts each UTC day.
        dailyAdCount = prefs.getDailyInt("media_clear_ad_num", String.valueOf(now / 86400), 0);
        rewarded = false;

        TextView content = view.findViewById(R.id.content);
        SpannableBuilder builder = new SpannableBuilder(AppContext.getString(R.string.string_task_clear_ad_text));
        builder.append(AppContext.getString(R.string.string_task_text_member_start))
                .appendSpans(AppContext.getString(R.string.string_task_text_member_txt),
                        new MemberManager.MemberPaySpan(),
                        new StyleSpan(Typeface.BOLD),
                        new ForegroundColorSpan(AppContext.getColor(R.color.colorAccentTitle)))
                .append(AppContext.getString(R.string.string_task_text_member_end));
        content.setText(builder);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.string_task_clear_ad_title);

        // button
        submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        stepView = view.findViewById(R.id.step);
        stepView.setStep(0, getResources().getStringArray(R.array.task_clear_ad_texts));
        // For example, one completed ad gives the hint "(1/2)" and progress 0.5.
        stepView.setStepHint(1, "(" + adStepCount + "/" + requiredSteps + ")");
        stepView.setProgress(1f * adStepCount / requiredSteps);
        // While an earlier reward is still active, steps 0 and 2 get fixed texts instead of the
        // array defaults.
        if (adFreeUntil > now) {
            stepView.setStepText(0, "已获得");
            stepView.setStepText(2, "+24小时");
        }

        final int[] ids = new int[]{R.id.cancel};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the click guard's hold on this view before the view is torn down.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Members do not need the task, so the dialog closes whenever it resumes for a member.
        if (MemberManager.getInstance().isMember()) {
            dismissLater();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enforces the limit of five rewards per day; the dismissal is posted so it runs after
        // view creation finishes.
        if (dailyAdCount >= 5) {
            Alerts.showWarning(getActivity(), R.string.string_task_clear_ad_max_hint, R.string.string_hint);
            dismissLater();
        }
    }

    @Override
    public void onAdFinished(int type) {
        // rewarded is only true if onAdEvent granted a reward during this ad.
        if (rewarded) {
            Alerts.showSuccess(getActivity(), R.string.string_msg_task_clear_ad_success, R.string.string_hint);
            dismissLater();
        } else {
            updateSubmitButton(false);
        }
    }

    private void dismissLater() {
        if (submitButton != null) {
            // Posting to the button's queue runs the dismissal after the current callback returns;
            // without a view, it dismisses immediately.
            submitButton.post(this::dismissDialog);
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public void updateSubmitButton(boolean loading) {
        if (submitButton == null) return;
        submitButton.setEnabled(!loading);
        if (loading) {
            submitButton.setText(R.string.string_task_loading);
        } else {
            // Label after loading: adStepCount 0 gives the understand text, 1 gives next, and 2 or
            // more gives done.
            submitButton.setText(adStepCount >= requiredSteps ? R.string.string_done :
                    adStepCount > 0 ? R.string.string_task_next : R.string.string_understand);
        }
    }

    @Override
    public boolean onAdEvent(int type, int event, AdResult data) {
        // Only event 0 counts as a completed ad; all other events are ignored.
        if (event == 0) {
            adStepCount++;
            final long now = System.currentTimeMillis() / 1000;
            if (adStepCount >= requiredSteps) {
                rewarded = true;
                // Any ads above the requirement carry over toward the next reward.
                adStepCount = adStepCount - requiredSteps;
                // A reward extends the current expiry if it is still in the future, otherwise it
                // starts from now; e.g. an expiry of now + 3600 becomes now + 90000.
                adFreeUntil = Math.max(adFreeUntil, now) + 86400;
                // Pre-increment, so the new daily total is both stored and kept in the field.
                prefs.putDailyInt("media_clear_ad_num", String.valueOf(now / 86400), ++dailyAdCount);
                prefs
                        .edit()
                        .putLong("media_clear_ad_at", adFreeUntil)
                        .putInt("task_media_clear_ad_count", adStepCount)
                        .putLong("task_media_clear_ad_last_at", now)
                        .apply();
            } else {
                prefs
                        .edit()
                        .putInt("task_media_clear_ad_count", adStepCount)
                        .putLong("task_media_clear_ad_last_at", now)
                        .apply();
            }
            if (stepView != null) {
                stepView.setStepHint(1, "(" + adStepCount + "/" + requiredSteps + ")");
                stepView.setProgress(1f * adStepCount / requiredSteps);
            }
        }
        // Returns false for every event.
        return false;
    }

    public void showDialog(FragmentManager manager) {
        // Uses the class name as the fragment tag.
        super.show(manager, TaskClearAdDialogFragment.class.getName());
    }

}
