/*
 * Shows a non-cancellable confirm dialog whose title, content and submit text come from resource
 * ids in its arguments, plus a button for becoming a member. Submit and cancel set clicked,
 * forward the view id to clickListener and dismiss; a dismissal without such a click reports
 * BUTTON_POSITIVE instead. Clearing the listener afterwards limits each dialog to one report. The
 * member button runs a membership check: a non-member is sent to the pay screen, and onResume
 * closes the dialog once membership is active.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import membership.MemberManager;

import app.drawable.RoundRectDrawable;

import app.toast.Alerts;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

public class MemberConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Receives the clicked view's id for submit or cancel, or BUTTON_POSITIVE from onDismiss when
     * no button was clicked.
     */
    public DialogInterface.OnClickListener clickListener;
    /**
     * Tells onDismiss that a button already reported; reset whenever the view is created.
     */
    public boolean clicked = false;

    /**
     * Zero ids are left out, so onCreateView falls back to its defaults: -1, which hides title and
     * content, and the confirm string for submit.
     */
    public static Bundle createArguments(int titleRes, int contentRes, int submitRes) {
        Bundle args = new Bundle();
        if(titleRes != 0) {
            args.putInt("title", titleRes);
        }
        if(contentRes != 0) {
            args.putInt("content", contentRes);
        }
        if(submitRes != 0) {
            args.putInt("submit", submitRes);
        }
        return args;
    }

    private void bindButton(View view, int resId, int defRes, View.OnClickListener click) {
        TextView text = (TextView) view.findViewById(resId);
        // Both 0 and -1 mean no text, so createArguments(0, 0, 0) gives a dialog with no title or
        // content and a submit button reading the confirm string.
        if(defRes == 0 || defRes == -1) {
            // no text resource
            text.setVisibility(View.GONE);
        } else {
            text.setText(defRes);
            // The fragment itself becomes the listener; click only decides whether one is
            // installed.
            if(click != null) {
                // set click
                text.setOnClickListener(this);
            }
        }
    }

    private void scheduleDismiss() {
        View view = getView();
        // With a view, the dismissal is posted to its queue and runs after the current callback
        // returns; without one it happens at once.
        if (view != null) {
            view.post(this::dismissSafely);
            return;
        }
        dismissAllowingStateLoss();
    }

    public final void dismissSafely() {
        dismissAllowingStateLoss();
    }

    /**
     * Hands a membership check result to the dialog from outside (MemberConfirmCallback).
     */
    public static void dispatchMemberResult(MemberConfirmDialogFragment fragment, Boolean member) {
        fragment.onMemberResult(member);
    }

    private void onMemberResult(Boolean member) {
        // A non-member goes to the pay screen while the dialog stays open, so onResume can close
        // it after a successful payment.
        if(!member) {
            // not a member
            startActivity(FragmentContainerActivity.createFragmentIntent(getContext(), MemberPayFragment.class, null, true));
        } else {
            // is member close dialog
            Alerts.showInfo(getActivity(), R.string.string_task_current_member_hint, 0);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.member_add) {
            // Returns early, so the check neither sets clicked nor dismisses.
            MemberManager.getInstance().checkMember(getContext(), false, this::onMemberResult);
            return;
        }
        // Set before the listener runs, so the dismissal below does not report a second time from
        // onDismiss.
        clicked = true;
        if(clickListener != null) {
            // has click listener callback, do click
            clickListener.onClick(getDialog(), v.getId());
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        // Back presses and outside taps do nothing; the dialog closes only through its buttons, a
        // member result or onResume.
        setCancelable(false);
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
        View view = inflater.inflate(R.layout.fragment_dialog_member_confirm, container, false);
        view.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        clicked = false;
        // Missing arguments are treated as empty: only the submit button shows, with the default
        // confirm text.
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
        }
        // title
        bindButton(view, R.id.title, args.getInt("title", -1), null);

        // content
        bindButton(view, R.id.content, args.getInt("content", -1), null);

        // submit
        bindButton(view, R.id.submit, args.getInt("submit", R.string.string_confirm), this);

        // cancel
        view.findViewById(R.id.cancel).setOnClickListener(this);

        view.findViewById(R.id.member_add).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the click guard's hold on this view, then clears clickListener so any later
        // dismissal reports nothing.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
        clickListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached when the dialog closed without a button click, for example after a member
        // result. With WeakClickListener, BUTTON_POSITIVE matches neither button id and lands in
        // onOtherClick.
        if(clickListener != null && !clicked) {
            clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        clickListener = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user returns from the pay screen opened by onMemberResult.
        if(MemberManager.getInstance().isMember()) {
            // is vip member, close dialog
            scheduleDismiss();
        }
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // If the normal show throws any exception, the fragment is added with a commit that
            // allows state loss.
            super.show(manager, tag);
        } catch (Exception e) {
            manager
                    .beginTransaction()
                    .add(this, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The listener and arguments are set before show because onCreateView reads the arguments.
     */
    public void showConfirm(FragmentManager manager, int title, int content, int submit, DialogInterface.OnClickListener listener) {
        setOnClickListener(listener);
        setArguments(createArguments(title, content, submit));
        show(manager, MemberConfirmDialogFragment.class.getName());
    }

    /**
     * 弱引用对话框点击监听
     */
    public static class WeakClickListener<T> implements DialogInterface.OnClickListener {
        /**
         * Null when constructed with null; every click is then ignored.
         */
        public final WeakReference<T> reference;

        public WeakClickListener(T reference) {
            this.reference = null == reference ? null : new WeakReference<>(reference);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            T ref = reference == null ? null : reference.get();
            if(ref == null) {
                return;
            }
            Dialog dlg = null;
            if(dialog != null && dialog instanceof Dialog) {
                dlg = (Dialog) dialog;
            }
            // which is compared with view ids because that is what onClick passes; dlg stays null
            // if dialog is not a Dialog.
            if(which == R.id.submit) {
                onSubmit(dlg, ref);
            } else if(which == R.id.cancel) {
                onCancel(dlg, ref);
            } else {
                onOtherClick(dlg, ref);
            }
            // Cleared after the first dispatch, so later reports through this listener find no
            // target.
            if(reference != null) {
                reference.clear();
            }
        }

        /**
         * Subclasses override these hooks; by default they do nothing.
         */
        public void onSubmit(Dialog dialog, T reference) {

        }

        public void onCancel(Dialog dialog, T reference) {

        }

        public void onOtherClick(Dialog dialog, T reference) {

        }
    }
}
