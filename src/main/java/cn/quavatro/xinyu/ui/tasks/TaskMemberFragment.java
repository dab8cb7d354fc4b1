/*
 * Runs a task that grants a 24-hour trial membership after the user shares once through the share
 * dialog and then watches five rewarded interstitial ads on the same day. Progress counters live
 * in SettingsStore next to a day index (epoch seconds divided by 86400), so a new day resets them.
 * The submit button walks the steps, share dialog first and then interstitials. onResult counts
 * shares and onAdReward counts ads; the fifth ad writes task_experience_member_at and clears the
 * stored counters. checkPendingReward then reports the grant once, from onAdClose or the next
 * onResume.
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
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.StepView;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;

import app.resources.AppContext;

import app.listener.BackPressListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import membership.MemberManager;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import text.SpanBuilder;

import ads.AdListenerDefaults;
import ads.AdManager;
import ads.AdResult;
import ads.InterstitialListener;

public class TaskMemberFragment extends BaseFragment implements View.OnClickListener, InterstitialListener, SocialManager.Callback {

    public TextView submitButton;
    public StepView stepView;
    /**
     * One share unlocks the ad step; the five-ad target is written as a literal throughout.
     */
    public final int requiredShareCount=1;
    public int shareCount=0;
    public int adCount=0;
    /**
     * Epoch seconds when the trial ends; a future value marks a grant not yet reported, and
     * checkPendingReward resets it to 0 in memory only.
     */
    public long memberExpireAt=0;
    public final SettingsStore prefs = SettingsStore.getInstance();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tasks_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MemberManager.getInstance().isUserMember()) {
            goBack();
            return;
        }
        // Retries a success report that was deferred because fragment state had been saved.
        checkPendingReward();
    }

    @Override
    public void initViews(View root) {
        long currentKey=System.currentTimeMillis()/1000L/86400L;
        // The stored key is the day index of the last write; on any other day, including a first
        // run with 0, both counts start from zero.
        if (prefs.getLong("task_media_media_key", 0L) != currentKey) {
            adCount=0;
            shareCount=0;
        } else {
            shareCount = prefs.getInt("task_media_count_share", 0);
            adCount = prefs.getInt("task_media_count_ad", 0);
        }
        // Read without the day check, so a grant from an earlier day is still loaded.
        memberExpireAt = prefs.getLong("task_experience_member_at", 0L);

        TextView tvContent = root.findViewById(R.id.content);
        SpanBuilder builder = new SpanBuilder();
        builder.appendStyled(AppContext.getString(R.string.string_task_explain), new ForegroundColorSpan(getResources().getColor(R.color.colorTitle)), new SuperscriptSpan()).append("\n　　").append(AppContext.getString(R.string.string_task_member_text))
                .append("\n\n").appendStyled(AppContext.getString(R.string.string_task_content), new ForegroundColorSpan(getResources().getColor(R.color.colorTitle)), new SuperscriptSpan())
                .appendStyled(AppContext.getString(R.string.string_task_member_text_con), new ForegroundColorSpan(getResources().getColor(R.color.colorText)), new RelativeSizeSpan(0.92f));
        //点击体验会员
        builder.append("\n\n").append(AppContext.getString(R.string.string_task_text_member_start))
                .appendStyled(AppContext.getString(R.string.string_task_text_member_txt), new MemberManager.MemberPaySpan(), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(AppContext.getColor(R.color.colorAccentTitle)))
                .append(AppContext.getString(R.string.string_task_text_member_end));
        tvContent.setText(builder);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());


        TextView tvTitle = root.findViewById(R.id.title);
        tvTitle.setText(R.string.string_task_member_title);
        submitButton = root.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        stepView = root.findViewById(R.id.step);
        stepView.setStep(0, getResources().getStringArray(R.array.task_member_texts));

        updateProgress();

        root.findViewById(R.id.back).setOnClickListener(this);
    }

    private void updateProgress() {
        if (stepView == null) {
            return;
        }
        // Hints read like "(1/1)" and "(3/5)".
        stepView.setStepHint(0, "(" + shareCount + "/1)");
        stepView.setStepHint(1, "(" + adCount + "/5)");
        // Progress moves into the second half only after the share and at least one ad.
        if (shareCount >= requiredShareCount && adCount >= 1) {
            if (adCount < 5) {
                // Each ad adds 0.098: two ads give 0.5 + 0.49 * 2 / 5 = 0.696.
                stepView.setProgress(0.5f + 0.49f * Math.min(5, adCount) / 5);
            } else {
                //完成
                stepView.setProgress(1);
            }
        } else {
            // Before the share the bar is 0; with the share but no ad it is 0.46.
            stepView.setProgress(0.46f * Math.min(1, shareCount) / 1);
        }
    }

    public void setLoading(boolean loading) {
        if (submitButton == null) {
            return;
        }
        submitButton.setEnabled(!loading);
        if (loading) {
            submitButton.setText(R.string.string_task_loading);
        } else {
            // Shows loading text while waiting; afterwards it reads next once shared, otherwise
            // understand.
            submitButton.setText(shareCount > 0 ? R.string.string_task_next : R.string.string_understand);
        }
    }

    @Override
    public void onClick(View view) {
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) return;
        int id = view.getId();
        if (id == R.id.back) {
            goBack();
        } else if (id == R.id.submit) {
            if (shareCount < requiredShareCount) {
                // Reuses or creates the share dialog with two target arguments and this fragment
                // as the result listener.
                ShareBottomDialogFragment wx=DialogManager.getInstance().getOrCreate(null, ShareBottomDialogFragment.class);
                wx.setArguments(ShareBottomDialogFragment .createDefaultArguments("wx","qq"));
                wx.setShareListener(this);
                wx.show(getParentFragmentManager(), ShareBottomDialogFragment.class.getName());
                return;
            }
            // The ad step repeats until five rewards are counted; after that, submit just goes
            // back.
            if (adCount < 5) {
                setLoading(true);
                AdManager.getInstance().showInterstitial(getActivity(), true, this);
                return;
            }
            goBack();
        }
    }

    @Override
    public void onAdShow(int position, boolean isExpired) {

    }

    @Override
    public void onAdClose(int position) {
        // Restores the button only if no grant is reported.
        if (!checkPendingReward()) {
            setLoading(false);
        }

    }

    @Override
    public void onAdError(int position, String message) {
        setLoading(false);
        Alerts.showErrorRes(getActivity(), R.string.string_msg_task_load_error, R.string.string_error);
    }

    @Override
    public void onAdTick(int position, long time) {

    }

    @Override
    public void onAdRelease(int type) {

    }

    @Override
    public boolean onAdTouch(View view, int type) {
        return AdListenerDefaults.handleTouch(this, view, type);
    }
    @Override
    public boolean onSaveState(Bundle result, HashMap<String, Serializable> extras) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle result, HashMap<String, Serializable> extras) {
        return false;
    }
    @Override
    public boolean onAdReward(int type, int position, AdResult result) {
        if (position == 0) {
            long currentSecond=System.currentTimeMillis()/1000L;
            adCount++;
            // The fifth reward with the share done grants a trial ending 86400 seconds from now
            // and resets the stored counts; the in-memory counts stay, so the bar shows complete.
            if (adCount >= 5 && shareCount >= requiredShareCount) {
                memberExpireAt = currentSecond+86400L;
                prefs.putLong("task_experience_member_at", memberExpireAt);
                prefs.edit()
                        .putInt("task_media_count_share", 0)
                        .putInt("task_media_count_ad", 0)
                        .putLong("task_media_media_key", currentSecond /86400L)
                        .apply();
            } else {
                // Otherwise only the ad count is saved with today's key, leaving the stored share
                // count as onResult wrote it.
                prefs.edit()
                        .putInt("task_media_count_ad", adCount)
                        .putLong("task_media_media_key", currentSecond / 86400L)
                        .apply();
            }
            updateProgress();
        }
        return false;
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A trial that is still running closes the screen with a limit hint.
        if (memberExpireAt>=System.currentTimeMillis()/1000L) {
            Alerts.toastRes(R.string.string_task_member_max_hint);
            goBack();
        }
        // When the restored counts already meet both targets, this grants the trial right away and
        // closes the screen.
        if (adCount >=5 && shareCount>=requiredShareCount) {
            long currentSecond=System.currentTimeMillis()/1000L;
            memberExpireAt = currentSecond + 86400L;
            prefs.putLong("task_experience_member_at", memberExpireAt);
            prefs.edit()
                    .putInt("task_media_count_share", 0)
                    .putInt("task_media_count_ad", 0)
                    .putLong("task_media_media_key", currentSecond / 86400L)
                    .apply();
            Alerts.toastRes(R.string.string_task_member_max_hint);
            goBack();
        }
    }

    @Override
    public void onResult(int code, String text, Map<String, String> data) {
        // -1 is a failure whose message is shown; "" + text turns a null message into "null".
        if (code == -1) {
            setLoading(false);
            Alerts.toast("" + text);
            return;
        }
        // 1 keeps the button in its loading state; any other code counts as a completed share.
        if (code == 1) {
            setLoading(true);
            return;
        }
        setLoading(false);
        shareCount++;
        // Saved with today's key, so the share stays valid for the ad step on the same day.
        prefs.edit()
                .putInt("task_media_count_share", shareCount)
                .putLong("task_media_media_key", System.currentTimeMillis()/1000L/86400L)
                .apply();
        updateProgress();
    }

    public boolean checkPendingReward() {
        // Only a future expiry means a grant still waiting to be reported.
        if (memberExpireAt <= System.currentTimeMillis() / 1000L) {
            return false;
        }
        FragmentManager manager = getParentFragmentManager();
        // Dialog transactions may not be committed after state is saved; memberExpireAt is left
        // set so onResume retries.
        if (manager.isStateSaved()) {
            return false;
        }
        View view = getView();
        // Cleared before showing, so a grant is reported only once per fragment instance.
        memberExpireAt = 0L;
        if (view == null) {
            Alerts.toastRes(R.string.string_msg_task_member_success);
            goBack();
        } else {
            view.post(() -> showSuccessDialog(manager));
        }
        return true;
    }
    public final void showSuccessDialog(FragmentManager manager) {
        Bundle args = ConfirmDialogFragment.createArguments(0, R.string.string_msg_task_member_success, R.string.string_confirm, 0);
        ConfirmDialogFragment dialogFragment = DialogManager.getInstance().showDialog(manager, ConfirmDialogFragment.class, args);
        // Confirming runs a BackPressListener for the hosting activity.
        dialogFragment.setOnClickListener(new BackPressListener(getActivity()));
    }

    public boolean goBack() {
        Activity activity= getActivity();
        if (activity!=null)
            activity.onBackPressed();
        return activity!=null;
    }
}
