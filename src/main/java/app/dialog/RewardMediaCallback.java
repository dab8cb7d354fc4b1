/*
 * Adapts a Consumer to a pay result, passing the cast Boolean to the reward dialog fragment
 * together with the activity captured at construction.
 */
package app.dialog;

import android.app.Activity;

import cn.quavatro.xinyu.ui.dialog.member.RewardMediaDialogFragment;

import app.util.Consumer;

public final class RewardMediaCallback implements Consumer {
    public final RewardMediaDialogFragment fragment;
    public final Activity activity;

    public RewardMediaCallback(final RewardMediaDialogFragment fragment, final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        // The activity is fixed when the callback is built, not looked up when the result arrives.
        this.fragment.onPayResult(this.activity, (Boolean) o);
    }
}
