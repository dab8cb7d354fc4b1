/*
 * Adapts a Consumer to the member confirm dialog: each accepted value is cast to Boolean and
 * passed, with the stored fragment, to its static dispatcher.
 */
package app.dialog;

import cn.quavatro.xinyu.ui.dialog.member.MemberConfirmDialogFragment;

import app.util.Consumer;

public final class MemberConfirmCallback implements Consumer {
    public final MemberConfirmDialogFragment fragment;

    public MemberConfirmCallback(final MemberConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(final Object o) {
        // Any value that is not a Boolean fails here with ClassCastException.
        MemberConfirmDialogFragment.dispatchMemberResult(this.fragment, (Boolean) o);
    }
}
