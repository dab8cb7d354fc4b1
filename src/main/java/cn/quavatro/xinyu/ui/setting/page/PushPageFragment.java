/*
 * Shows the notification settings page with two push switches and a status line saying whether
 * notifications are enabled for the push channel. refreshUi runs from loadData and onResume. It
 * either enables the switches with their stored push_xinyu and push_recommend values, or forces
 * them off and disabled so that taps on their rows and on the check view lead to the system
 * notification settings. The pushEnabled flag, kept by refreshUi, decides whether onCheckedChanged
 * stores a change and updates the push tags.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.settings.SettingsStore;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.push.PushManager;

import app.push.handler.PushMessageHandler;

import java.io.Serializable;
import java.util.HashMap;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import helper.NotificationChecker;

public class PushPageFragment extends FragmentHandlerActivity.HandlerFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    public View checkPushView;
    public TextView tipText;
    public SwitchButton xinyuSwitch, recommendSwitch;
    /**
     * Written only by refreshUi; while false, every switch change is ignored.
     */
    public boolean pushEnabled;

    @Override
    public boolean recoverState(Bundle bundle, HashMap<String, Serializable> extras) {
        return false;
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> extras) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_push_setting;
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_notification_setting);
    }

    @Override
    public void initView(View contentView) {
        checkPushView = contentView.findViewById(R.id.id_check_push);
        tipText = contentView.findViewById(R.id.tip);
        xinyuSwitch = contentView.findViewById(R.id.switch_button_xinyu);
        recommendSwitch = contentView.findViewById(R.id.switch_button_recommend);
        xinyuSwitch.setOnCheckedChangeListener(this);
        recommendSwitch.setOnCheckedChangeListener(this);
        // Switch states are not set here; they come from refreshUi once data loads or the page
        // resumes.
        checkPushView.setOnClickListener(this);
    }

    /**
     * Checks again at tap time: if notifications are off it shows the confirm dialog that leads to
     * the system settings, otherwise it only refreshes the page.
     */
    private void requestNotificationPermission() {
        NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
        boolean enabled = checker.isEnabled(getContext()
                        .getApplicationContext(),
                App.getInstance2().getPushChannelId(""));
        if (!enabled) {
            DialogManager.getInstance().show(getFragmentManager(), ConfirmDialogFragment.class, ConfirmDialogFragment.createArguments(0, R.string.string_msg_notification_permission_tip, R.string.string_to_open, R.string.string_cancel))
                    .setOnClickListener(new PushPageFragment.ConfirmOpenCallback(getContext()));
        } else {
            refreshUi();
        }
    }

    private void refreshUi() {
        // The views are null before initView, so calls from earlier lifecycle steps return without
        // effect.
        if(tipText == null || xinyuSwitch == null || recommendSwitch == null) return;
        NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
        boolean enabled = checker.isEnabled(getContext()
                        .getApplicationContext(),
                App.getInstance2().getPushChannelId(""));
        if (enabled) {
            tipText.setText(getString(R.string.string_notification_open));
            // Colors are ARGB ints: a translucent gray for the on state and an opaque red for the
            // off state.
            tipText.setTextColor(0xaa666666);
            // The check view is disabled while notifications are on, since there is nothing left
            // to open.
            if(checkPushView != null)checkPushView.setEnabled(false);
            xinyuSwitch.setEnabled(true);
            xinyuSwitch.setChecked(SettingsStore.getDefault().getBoolean("push_xinyu", true));
            recommendSwitch.setEnabled(true);
            recommendSwitch.setChecked(SettingsStore.getDefault().getBoolean("push_recommend", true));
            try {
                ((View) xinyuSwitch.getParent()).setOnClickListener(null);
                ((View) recommendSwitch.getParent()).setOnClickListener(null);
            } catch (Exception e) {
            }
            // Set only after the switches are updated. If the page was off before, the setChecked
            // calls above hit the guard in onCheckedChanged; changes after this point are stored.
            this.pushEnabled = true;
        } else {
            // Cleared before the switches are forced off, so forcing them off does not overwrite
            // the stored push values or tags.
            this.pushEnabled = false;
            tipText.setText(getString(R.string.string_notification_close));
            tipText.setTextColor(0xffff0000);
            if(checkPushView != null)checkPushView.setEnabled(true);
            xinyuSwitch.setChecked(false);
            xinyuSwitch.setEnabled(false);
            recommendSwitch.setChecked(false);
            recommendSwitch.setEnabled(false);
            // While notifications are off, taps on either switch row reach onClick and ask for the
            // permission.
            try {
                ((View) xinyuSwitch.getParent()).setOnClickListener(this);
                ((View) recommendSwitch.getParent()).setOnClickListener(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        // The check view opens the system settings directly while notifications are off; if they
        // are already on, it only refreshes.
        if (R.id.id_check_push == v.getId()) {
            NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
            boolean enabled = checker.isEnabled(getContext()
                            .getApplicationContext(),
                    App.getInstance2().getPushChannelId(""));
            if (!enabled) {
                checker.openSettings(getContext());
            } else {
                refreshUi();
            }
        } else {
            requestNotificationPermission();
        }
    }

    @Override
    public void loadData() {
        refreshUi();
        NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
        boolean enabled = checker.isEnabled(getContext()
                        .getApplicationContext(),
                App.getInstance2().getPushChannelId(""));
        // The push manager is consulted only while notifications are off.
        if (!enabled) {
            PushManager.getInstance().isAvailable(getContext());
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        // Changes made while notifications are off come from refreshUi and are not stored
        if (!pushEnabled) return;
        // Each switch writes its key in the default store and then updates the matching push tag;
        // any other id is ignored.
        switch (button.getId()) {
            case R.id.switch_button_recommend:
                SettingsStore.getDefault().putBoolean("push_recommend", checked);
                PushMessageHandler.PushTags.setRecommendEnabled(checked);
                break;
            case R.id.switch_button_xinyu:
                SettingsStore.getDefault().putBoolean("push_xinyu", checked);
                PushMessageHandler.PushTags.setXinyuEnabled(checked);
                break;
        }
    }


    /**
     * Dialog listener built with a page's context and also used by HeartySettingPageFragment. On
     * submit, it opens the system notification settings for the context it is handed, through the
     * NotificationChecker service.
     */
    public static class ConfirmOpenCallback extends ConfirmDialogFragment.WeakClickListener<Context> {

        public ConfirmOpenCallback(Context context) {
            super(context);
        }

        @Override
        public void onSubmit(Dialog dialog, Context context) {
            ServiceLocator.get(NotificationChecker.class).openSettings(context);
        }
    }
}
