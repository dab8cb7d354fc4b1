/*
 * Runs a daily task dialog that grants a 24-hour trial membership after one share and five
 * rewarded ads, both done on the same day. onCreateView restores the share and ad counts only when
 * their stored day number matches today. The submit button first opens a share sheet whose
 * SocialManager.Callback result counts shares, then starts rewarded ads whose completions
 * onAdEvent counts. When both goals are met, onAdEvent writes the trial expiry and clears the
 * stored counters, and onAdFinished then shows success and closes. updateProgress renders both
 * counts into the StepView whenever they change.
 */
package cn.quavatro.xinyu.ui.dialog.task;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.drawable.RoundRectDrawable;
import app.toast.Alerts;

import app.settings.SettingsStore;

import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.StepView;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;

import membership.MemberManager;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.resources.AppContext;

import text.SpannableBuilder;

import java.util.Map;

import ads.AdManager;
import ads.AdResult;
import ad.InterstitialDefaults;
import ads.InterstitialListener;

public class TaskMemberDialogFragment extends BaseDialogFragment implements
        View.OnClickListener,
        InterstitialListener,
        SocialManager.Callback {

    public StepView stepView;
    public TextView submitButton;
    /**
     * Shares counted today; one is required before ads are offered.
     */
    public int shareCount;
    /**
     * Completed rewarded ads today; five complete the task.
     */
    public int adCount;
    /**
     * Trial membership expiry in epoch seconds, persisted under task_experience_member_at.
     */
    public long memberUntil;
    /**
     * Used by onClick; updateProgress and the completion checks use the literal 1 instead.
     */
    public final int requiredShares = 1;
    public final SettingsStore prefs = SettingsStore.getInstance();

    @Override
    public boolean onViewEvent(View view, int eventType) {
        return InterstitialDefaults.handleDefault(this, view, eventType);
    }

    @Override
    public void onResult(int code, String message, Map<String, String> extras) {
        // -1 shows the message as a toast, 1 puts the button into its loading state, and any other
        // code is counted as a completed share.
        if (code == -1) {
            updateSubmitButton(false);
            Alerts.toast("" + message);
        } else if (code == 1) {
            updateSubmitButton(true);
        } else {
            updateSubmitButton(false);
            shareCount++;
            // Stamping today's day number keeps the count valid when the dialog is reopened the
            // same day.
            prefs
                    .edit()
                    .putInt("task_media_count_share", shareCount)
                    .putLong("task_media_media_key", System.currentTimeMillis() / 1000 / 86400)
                    .apply();
            updateProgress();
        }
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
        updateSubmitButton(false);
        Alerts.showErrorRes(getActivity(), R.string.string_msg_task_load_error, R.string.string_error);
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).check()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.submit) {
            // Until one share is done, submit opens the share sheet with this fragment as its
            // listener.
            if (shareCount < requiredShares) {
                ShareBottomDialogFragment share = DialogManager.getInstance().getOrCreate(null, ShareBottomDialogFragment.class);
                share.setArguments(ShareBottomDialogFragment.createDefaultArguments("wx", "qq"));
                share.setShareListener(this);
                share.show(getParentFragmentManager(), ShareBottomDialogFragment.class.getName());
            } else {
                // After the share, each click starts one rewarded ad until five are done, after
                // which submit only closes the dialog.
                if (adCount < 5) {
                    updateSubmitButton(true);
                    AdManager.getInstance().showRewardAd(getActivity(), true, this);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        // Back presses and outside taps cannot close the dialog.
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
        final long day = System.currentTimeMillis() / 1000 / 86400;
        final long key = prefs.getLong("task_media_media_key", 0);
        // A stored day that differs from today resets both counts; for example, counts saved
        // yesterday are ignored.
        if (key != day) {
            adCount = 0;
            shareCount = 0;
        } else {
            shareCount = prefs.getInt("task_media_count_share", 0);
            adCount = prefs.getInt("task_media_count_ad", 0);
        }
        memberUntil = prefs.getLong("task_experience_member_at", 0);

        TextView content = view.findViewById(R.id.content);
        // Left-aligns the multi-line body built below.
        content.setGravity(Gravity.LEFT);
        SpannableBuilder builder = new SpannableBuilder(AppContext.getString(R.string.string_task_member_text), new SuperscriptSpan());
        builder.append("\n").appendSpans(AppContext.getString(R.string.string_task_member_text_con),
                new ForegroundColorSpan(getResources().getColor(R.color.colorText)),
                new RelativeSizeSpan(0.88f));
        builder.append("\n")
                .appendSpan(AppContext.getString(R.string.string_task_text_member_start), new SubscriptSpan())
                .appendSpans(AppContext.getString(R.string.string_task_text_member_txt),
                        new MemberManager.MemberPaySpan(),
                        new StyleSpan(Typeface.BOLD),
                        new ForegroundColorSpan(AppContext.getColor(R.color.colorAccentTitle)),
                        new SubscriptSpan())
                .appendSpan(AppContext.getString(R.string.string_task_text_member_end), new SubscriptSpan());
        content.setText(builder);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.string_task_member_title);
        // button
        submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        stepView = view.findViewById(R.id.step);
        stepView.setStep(0, getResources().getStringArray(R.array.task_member_texts));
        updateProgress();

        final int[] ids = new int[]{R.id.cancel};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MemberManager.getInstance().isMember()) {
            dismissLater();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a trial is still active, the user is warned and the dialog closes.
        if (memberUntil >= (System.currentTimeMillis() / 1000)) {
            Alerts.showWarning(getActivity(), R.string.string_task_member_max_hint, R.string.string_hint);
            dismissLater();
        }
        // Grants the trial when saved counts already meet both goals; the dismissal is posted, so
        // both warnings may appear if the previous check also fired.
        if (shareCount >= 1 && adCount >= 5) {
            final long now = System.currentTimeMillis() / 1000;
            memberUntil = now + 86400;
            prefs
                    .edit()
                    .putLong("task_experience_member_at", memberUntil)
                    .putInt("task_media_count_share", 0)
                    .putInt("task_media_count_ad", 0)
                    .putLong("task_media_media_key", now / 86400)
                    .apply();
            Alerts.showWarning(getActivity(), R.string.string_task_member_max_hint, R.string.string_hint);
            dismissLater();
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // If the normal show throws, the fragment is added with a state-loss-tolerant commit.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onAdFinished(int type) {
        // memberUntil moves into the future only when onAdEvent grants the trial during this ad.
        if (memberUntil > System.currentTimeMillis() / 1000) {
            Alerts.showSuccess(getActivity(), R.string.string_msg_task_member_success, R.string.string_hint);
            dismissLater();
        } else {
            updateSubmitButton(false);
        }
    }

    private void dismissLater() {
        // Posting defers dismissal until the current callback returns; without a view, it
        // dismisses immediately.
        if (submitButton != null) {
            submitButton.post(this::dismissDialog);
        } else {
            dismissAllowingStateLoss();
        }
    }

    public final void updateProgress() {
        if (stepView == null) return;
        // Hints read as "(shares/1)" and "(ads/5)".
        stepView.setStepHint(0, "(" + shareCount + "/" + 1 + ")");
        stepView.setStepHint(1, "(" + adCount + "/" + 5 + ")");
        // Sharing fills the bar to 0.49, and each ad then adds 0.098 on top of 0.5; e.g. one share
        // and three ads give 0.5 + 3 × 0.098 = 0.794, five ads give 1, and one share with no ads
        // gives 0.49.
        if (shareCount >= 1 && adCount >= 1) {
            if (adCount < 5) {
                stepView.setProgress(0.5f + 1f * Math.min(5, adCount) * 0.49f / 5);
            } else {
                stepView.setProgress(1f);
            }
        } else {
            stepView.setProgress(1f * Math.min(1, shareCount) * 0.49f / 1);
        }
    }

    @Override
    public boolean onAdEvent(int type, int event, AdResult data) {
        if (event == 0) {
            final long now = System.currentTimeMillis() / 1000;
            adCount++;
            SharedPreferences.Editor editor = prefs.edit();
            // On completion, the stored counters are cleared but the fields keep their values, so
            // the bar stays full and a further submit only closes the dialog.
            if (adCount >= 5 && shareCount >= 1) {
                memberUntil = now + 86400;
                editor
                        .putLong("task_experience_member_at", memberUntil)
                        .putInt("task_media_count_share", 0)
                        .putInt("task_media_count_ad", 0)
                        .putLong("task_media_media_key", now / 86400)
                        .apply();
            } else {
                editor
                        .putInt("task_media_count_ad", adCount)
                        .putLong("task_media_media_key", now / 86400)
                        .apply();
            }
            // Refreshes the hints and bar from the updated counts.
            updateProgress();
        }
        // Returns false for every event.
        return false;
    }

    public void updateSubmitButton(boolean loading) {
        if (submitButton == null) return;
        submitButton.setEnabled(!loading);
        if (loading) {
            submitButton.setText(R.string.string_task_loading);
        } else {
            // Shows next once a share is done, and the understand text before it.
            submitButton.setText(shareCount > 0 ? R.string.string_task_next : R.string.string_understand);
        }
    }

    public void showDialog(FragmentManager manager) {
        // Goes through the overridden show so its fallback also applies here.
        show(manager, TaskMemberDialogFragment.class.getName());
    }

}
