/*
 * Offers a bottom sheet where the user either watches a rewarded ad or becomes a member, and
 * reports success through callback. The ad button shows a loading state and starts the ad with
 * this fragment as listener. onRewardEarned marks the reward and counts it for the current day;
 * onRewardClosed then reports true and dismisses. The member button runs a membership check that
 * either opens the pay screen or reports true. Only true is ever passed to callback.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import membership.MemberManager;

import app.toast.Alerts;

import app.util.Consumer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import app.settings.SettingsStore;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import ads.InterstitialListener;
import ads.RewardInfo;
import ads.RewardMediaManager;

public class RewardMediaDialogFragment extends BaseBottomSheetDialogFragment implements InterstitialListener {

    /**
     * Never called with false, so closing without success reports nothing.
     */
    public Consumer<Boolean> callback = null;
    /**
     * Reset before each ad so that a reward from an earlier ad cannot close the sheet.
     */
    public boolean rewarded = false;
    /**
     * Null until initView runs; setLoading updates it.
     */
    public TextView actionView = null;

    @Override
    public boolean onViewClick(View v, int id) {
        return InterstitialListener.super.onViewClick(v, id);
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        switch (v.getId()) {
            case R.id.member_add:
                // The activity is captured at click time and used to build the pay intent when the
                // asynchronous check answers.
                FragmentActivity activity = getActivity();
                MemberManager.getInstance().checkMember(getContext(), false, result -> onPayResult(activity, result));
                break;
            case R.id.media_actions:
                // The button stays disabled until onLoadError or onRewardClosed re-enables it.
                setLoading(true);
                rewarded = false;
                RewardMediaManager.getInstance().show(getActivity(), true, this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_dialog_reward_media;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View view, Bundle savedState, Bundle args) {
        RewardMediaManager.getInstance().preload(getContext());

        Bundle bundle = getArguments();
        if(bundle == null) {
            // With no arguments, the title is hidden and the text is empty.
            bundle = new Bundle();
            setArguments(bundle);
        }

        String title = bundle.getString("title");
        TextView text = view.findViewById(R.id.title);
        text.getPaint().setFakeBoldText(true);
        if(TextUtils.isEmpty(title)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(title);
            text.setVisibility(View.VISIBLE);
        }

        String value = bundle.getString("text");
        text = view.findViewById(R.id.text);
        text.setText(value == null ? "" : value);

        actionView = view.findViewById(R.id.media_actions);
        actionView.setOnClickListener(this);

        view.findViewById(R.id.member_add).setOnClickListener(this);

        setLoading(false);
    }

    /**
     * Replaces any earlier arguments; it must be called before showing, since initView reads them.
     */
    public RewardMediaDialogFragment withTitleAndText(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        setArguments(bundle);
        return this;
    }

    public final void setLoading(boolean loading) {
        // Does nothing until initView has set actionView.
        if(actionView == null) return;
        actionView.setEnabled(!loading);
        actionView.setText(loading ? R.string.string_media_loading : R.string.string_media_action);
    }

    public void showWithCallback(@NonNull FragmentManager manager, Consumer<Boolean> cb) {
        this.callback = cb;
        super.show(manager, RewardMediaDialogFragment.class.getName());
    }

    public final void onPayResult(Activity activity, Boolean result) {
        // On success the sheet is left open here; only the callback hears about it.
        if(!result) {
            // not a member
            startActivity(FragmentContainerActivity.createFragmentIntent(activity, MemberPayFragment.class, null, true));
        } else {
            // already a member, report success
            if(callback != null) {
                callback.accept(true);
            }
        }
    }

    @Override
    public void onLoadStart(int i) {
        // load start
    }

    @Override
    public void onLoadError(int code, String msg) {
        // load error
        setLoading(false);
        // The loading state is undone before the alert so the user can retry.
        Alerts.showErrorRes(getActivity(), R.string.string_msg_task_load_error, R.string.string_error);
    }

    @Override
    public void onProgress(int i, long progress) {

    }

    @Override
    public boolean onRewardEarned(int type, int amount, RewardInfo result) {
        // reward earned, gain reward
        if(amount == 0) {
            // Only rewards reported with amount 0 set the flag and update the count.
            rewarded = true;
            // count today's rewarded views
            long day = System.currentTimeMillis()/86400000L;
            // Epoch milliseconds divided by a day's 86,400,000 give a UTC day index used as the
            // key, so counts restart each UTC day; for example, 172,800,000 ms gives key "2".
            String key = String.valueOf(day);
            SettingsStore store = SettingsStore.getInstance();
            // Within the reward_media_num group, the first reward of a day stores 1 and the next
            // stores 2.
            int total = store.getInt("reward_media_num", key, 0);
            store.putInt("reward_media_num", key, total+1);
        }
        return false;
    }

    @Override
    public void onRewardClosed(int i) {
        // reward closed, close dialog once rewarded
        setLoading(false);
        // Without a reward, closing the ad only re-enables the button, leaving the sheet open for
        // another try.
        if(rewarded) {
            if(callback != null) {
                callback.accept(true);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStateChanged(int i, boolean success) {

    }

}
