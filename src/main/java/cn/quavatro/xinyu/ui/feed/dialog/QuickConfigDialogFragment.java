/*
 * Shows a small dialog of quick setting switches and saves each change to SettingsStore under a
 * fixed key per switch. Switch changes go through onCheckedChanged, and the push switch also
 * updates the push tag. Each time the fragment resumes, refreshPushSwitch enables or disables the
 * push switch depending on whether notifications are allowed for the push channel. While they are
 * not allowed, a tap on the push row opens a prompt to grant the permission. The submit and cancel
 * buttons both just dismiss. On dismiss, dismissListener is called; showFromActivity sets it so
 * the host activity finishes.
 */
package cn.quavatro.xinyu.ui.feed.dialog;

import android.app.Activity;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.drawable.RoundRectDrawable;
import app.push.handler.PushMessageHandler;

import app.settings.SettingsStore;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.setting.page.PushPageFragment;

import java.lang.ref.WeakReference;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;
import helper.NotificationChecker;

import app.display.DisplayUtils;

public class QuickConfigDialogFragment extends BaseDialogFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {


    /**
     * Set by showFromActivity or showWithListener before showing, and called from onDismiss after
     * the base dismissal.
     */
    public DialogInterface.OnDismissListener dismissListener;



    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean checked) {
        // Maps the switch id to its settings key; an id outside these cases leaves key null, so
        // nothing is stored.
        String key = null;
        switch (buttonView.getId()){
            case R.id.switch_button_push: key = "push_xinyu"; break;
            case R.id.switch_button_qrcode: key = "hearty_hide_qrcode"; break;
            case R.id.switch_button_auto: key = "hearty_auto_start"; break;
            case R.id.switch_button_watermark: key = "hearty_hide_water"; break;
            case R.id.switch_button_date: key = "hearty_hide_date"; break;
        }
        if(key != null && !key.isEmpty()){
            SettingsStore.getInstance().putBoolean(key, checked);
        }

        // Besides the stored flag, the push switch also updates the push tag, so both follow the
        // same checked value.
        if(buttonView.getId() == R.id.switch_button_push){
            PushMessageHandler.PushTags.setXinyuEnabled(checked);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the push row opens the permission flow; any other click target, including submit
        // and cancel, dismisses the dialog.
        if(v.getId() == R.id.id_switch_push_view){
            showPushPermissionDialog();
        }else{
            // The allowing-state-loss variant avoids the exception a normal dismiss throws after
            // the host has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent style lets the rounded background drawn in onCreateView be the only
        // visible frame.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Must be requested before the dialog shows its content, so it is done here right after
        // creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_hearty_quick_config, container, false);
        view.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        // Kept in a field because refreshPushSwitch, run from onResume after this method, reads it
        // again.
        pushSwitch = view.findViewById(R.id.switch_button_push);
        pushSwitch.setOnCheckedChangeListener(this);

        SwitchButton autoSwitchButton = view.findViewById(R.id.switch_button_auto);
        autoSwitchButton.setOnCheckedChangeListener(this);
        // The auto-start flag defaults to true when nothing has been stored yet.
        autoSwitchButton.setChecked(SettingsStore.getInstance().getBoolean("hearty_auto_start", true));

        setupButton(view, R.id.submit, R.string.string_confirm, this);
        setupButton(view, R.id.cancel, R.string.string_cancel, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the click guard for this root view before the base class tears the view down.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null)dismissListener.onDismiss(dialog);
    }



    // Hides the button when no text resource is given
    public final void setupButton(View parent, int viewId, int text, View.OnClickListener clickListener){
        TextView textView = parent.findViewById(viewId);
        // A text id of 0 or -1 means "no button", so the view is hidden and no listener is
        // attached.
        if(text == 0 || text == -1){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(text);
            // When a listener is passed, the fragment itself is attached rather than the argument,
            // so clicks reach onClick here.
            if(clickListener!=null)textView.setOnClickListener(this);
        }
    }

    public SwitchButton pushSwitch;
    public final void showPushPermissionDialog(){
        NotificationChecker manager = ServiceLocator.get(NotificationChecker.class);
        String destination = App.getInstance2().getPushChannelId("");
        // If notifications are already allowed for the channel, nothing is shown.
        boolean accept = manager.isEnabled(getContext().getApplicationContext(), destination);
        if(!accept){
            ConfirmDialogFragment dialog = DialogManager.getInstance().show(getFragmentManager(), ConfirmDialogFragment.class,
                    ConfirmDialogFragment.createArguments(
                            0, R.string.string_msg_notification_permission_tip, R.string.string_to_open, R.string.string_cancel
                    ));
            // The confirm dialog's buttons are handled by the push settings page callback, which
            // gets this fragment's context.
            dialog.setOnClickListener(new PushPageFragment.ConfirmOpenCallback(getContext()));
        }
    }

    // Without notification permission the push switch is disabled and its row opens the permission prompt
    public final void refreshPushSwitch(){
        NotificationChecker manager = ServiceLocator.get(NotificationChecker.class);
        String destination = App.getInstance2().getPushChannelId("");
        // With permission the switch shows the stored push flag (default true) and the row no
        // longer intercepts taps.
        if(manager.isEnabled(getContext().getApplicationContext(), destination)){
            pushSwitch.setEnabled(true);
            pushSwitch.setChecked(SettingsStore.getInstance().getBoolean("push_xinyu", true));
            // The try swallows the failure when the switch has no parent or the parent is not a
            // View.
            try {
                ((View)pushSwitch.getParent()).setOnClickListener(null);
            }catch (Exception e){

            }

        }else{
            pushSwitch.setEnabled(false);
            // The listener is removed while forcing the switch off, so the stored push flag and
            // push tag are not overwritten with false, then restored.
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(false);
            pushSwitch.setOnCheckedChangeListener(this);
            try {
                ((View)pushSwitch.getParent()).setOnClickListener(this);
            }catch (Exception e){

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system settings screen reflects a newly
        // granted permission.
        refreshPushSwitch();
    }

    public void showFromActivity(FragmentActivity activity){
        if(activity == null)return;
        // Dismissing the dialog shown this way finishes the activity.
        dismissListener = new ActivityFinishListener(activity);
        super.show(activity.getSupportFragmentManager(), QuickConfigDialogFragment.class.getName());
    }

    public void showWithListener(FragmentManager manager, DialogInterface.OnDismissListener listener){
        dismissListener = listener;
        super.show(manager, QuickConfigDialogFragment.class.getName());
    }

    // Finishes the host activity once the dialog is dismissed
    public static class ActivityFinishListener implements DialogInterface.OnDismissListener{

        /**
         * A weak reference so the listener does not keep a finished activity in memory.
         */
        public final WeakReference<Activity> activityRef;

        public ActivityFinishListener(Activity activity){
            this.activityRef = activity == null ? null : new WeakReference<>(activity);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Does nothing if the activity was never given or has already been collected.
            Activity activity = activityRef == null ? null : activityRef.get();
            if(activity != null){
                activity.finish();
            }
        }

    }

}
