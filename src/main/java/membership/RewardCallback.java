/*
 * Holds the arguments of showRewardDialog until the login check answers, then hands the membership
 * result together with those arguments to showRewardOrPayDialog.
 */
package membership;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.util.Consumer;
import app.util.Dispatcher;

public final class RewardCallback implements Consumer {
    public final MemberManager owner;
    public final Consumer callback;
    public final FragmentManager fragmentManager;
    public final String title;
    public final String hint;
    public final Context context;

    public RewardCallback(MemberManager owner, Consumer callback, FragmentManager fragmentManager, String title, String hint, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.fragmentManager = fragmentManager;
        this.title = title;
        this.hint = hint;
        this.context = context;
    }

    @Override
    public final void accept(Object result) {
        // The result must be a Boolean; it decides between passing true on and offering a reward
        // or payment.
        MemberManager.showRewardOrPay(owner, callback, fragmentManager, title, hint, context, (Boolean) result);
    }

    @Override
    public void acceptEntry(String method, Object payload) {
        // Hands named entries to Dispatcher, with this object as the target.
        Dispatcher.dispatch(this, method, payload);
    }
}
