/*
 * Shows a settings page with six switches, a hint panel about notification permission and a row
 * that opens the system settings page. Five switches are stored in the default SettingsStore under
 * fixed keys. The privacy switch instead uses the "status" flag in the "privacy_data" preferences,
 * the same flag PrivacySettingPageFragment edits. The push switch depends on whether the
 * NotificationChecker reports notifications enabled for the push channel: refreshPushState, run
 * from loadData and onResume, either shows the stored value or greys the switch out and shows the
 * hint.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.settings.SettingsStore;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.drawable.RoundRectDrawable;

import app.push.PushManager;

import app.push.handler.PushMessageHandler;

import java.io.Serializable;
import java.util.HashMap;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import helper.NotificationChecker;
import resource.ClickGuard;

import app.display.DisplayUtils;

public class HeartySettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Preferences name shared with PrivacySettingPageFragment; both pages read and write its
     * "status" flag with a default of true.
     */
    public final String prefName = "privacy_data";
    /**
     * Stays null until initView runs, and refreshPushState returns early while it is null.
     */
    public View hintContainer;
    public SwitchButton pushSwitch;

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
        return R.layout.page_fragment_hearty_setting;
    }

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_hearty_setting);
    }

    @Override
    public void initView(View contentView) {
        // The system settings row is the only click target wired here; the hint panel and the push
        // row's parent get their listeners in refreshPushState, depending on notification state.
        contentView.findViewById(R.id.id_sys_setting).setOnClickListener(this);

        pushSwitch = contentView.findViewById(R.id.switch_button_push);
        hintContainer = contentView.findViewById(R.id.hint_container_view);
        // Rounded background with a 5dp corner radius, converted to pixels for the drawable.
        hintContainer.setBackground(new RoundRectDrawable(
                DisplayUtils.dp2px(5.0F),
                AppContext.getColor(R.color.colorHeaderHintBackground)));
        ((TextView) hintContainer.findViewById(R.id.icon)).setText(R.string.icon_info);
        ((TextView) hintContainer.findViewById(R.id.text)).setText(R.string.string_msg_notification_permission_tip);
        pushSwitch.setOnCheckedChangeListener(this);

        final SwitchButton autoSwitch = contentView.findViewById(R.id.switch_button_auto);
        autoSwitch.setOnCheckedChangeListener(this);
        // Each switch starts from its stored value, falling back to true for auto start and to
        // false for the three hide options.
        autoSwitch.setChecked(SettingsStore.getDefault().getBoolean("hearty_auto_start", true));

        final SwitchButton dateSwitch = contentView.findViewById(R.id.switch_button_date);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setChecked(SettingsStore.getDefault().getBoolean("hearty_hide_date", false));

        final SwitchButton qrcodeSwitch = contentView.findViewById(R.id.switch_button_qrcode);
        qrcodeSwitch.setOnCheckedChangeListener(this);
        qrcodeSwitch.setChecked(SettingsStore.getDefault().getBoolean("hearty_hide_qrcode", false));

        final SwitchButton watermarkSwitch = contentView.findViewById(R.id.switch_button_watermark);
        watermarkSwitch.setOnCheckedChangeListener(this);
        watermarkSwitch.setChecked(SettingsStore.getDefault().getBoolean("hearty_hide_water", false));

        SwitchButton privacySwitch = contentView.findViewById(R.id.switch_privacy_status);
        privacySwitch.setOnCheckedChangeListener(this);
        // Read from the privacy_data preferences, not the default store, with a default of true.
        privacySwitch.setChecked(SettingsStore.getPreferences(prefName).getBoolean("status", true));
    }

    /**
     * Checks the notification state again at tap time. If notifications are still off, it shows a
     * confirm dialog whose submit opens the system notification settings via
     * PushPageFragment.ConfirmOpenCallback. Otherwise it only refreshes the switch.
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
            refreshPushState();
        }
    }

    private void refreshPushState() {
        // Guards calls that arrive before initView has found the views.
        if (hintContainer == null) return;
        NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
        boolean enabled = checker.isEnabled(getContext()
                        .getApplicationContext(),
                App.getInstance2().getPushChannelId(""));
        // With notifications on, the hint is hidden and the switch shows the stored push_xinyu
        // value (default true). The row's parent also stops taking clicks, so the switch handles
        // touches itself.
        if (enabled) {
            hintContainer.setVisibility(View.GONE);
            hintContainer.setOnClickListener(null);
            pushSwitch.setEnabled(true);
            pushSwitch.setChecked(SettingsStore.getDefault().getBoolean("push_xinyu", true));
            // Wrapped because the parent can be null or a ViewParent that is not a View, which
            // would throw here.
            try {
                ((View) pushSwitch.getParent()).setOnClickListener(null);
            } catch (Exception e) {
            }
        } else {
            // With notifications off, the hint becomes tappable and the switch is disabled and
            // shown as off.
            hintContainer.setVisibility(View.VISIBLE);
            hintContainer.setOnClickListener(this);
            pushSwitch.setEnabled(false);
            // The listener is detached around setChecked(false), so showing the switch as off does
            // not reach onCheckedChanged. Otherwise it would overwrite the stored push_xinyu value
            // and the push tag.
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(false);
            pushSwitch.setOnCheckedChangeListener(this);
            // From now on, taps on the disabled switch's row reach the last branch of onClick and
            // ask for the permission.
            try {
                ((View) pushSwitch.getParent()).setOnClickListener(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the switch is current after the user returns from the system
        // notification settings.
        refreshPushState();
    }

    @Override
    public void onClick(View v) {

        // Every click on this page first passes the ClickGuard; rapid repeats are dropped.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) return;

        if (R.id.id_sys_setting == v.getId()) {
            openPage(SettingPageFragment.class.getName(), null, "系统设置", true);
        } else if (R.id.hint_container_view == v.getId()) {
            NotificationChecker checker = ServiceLocator.get(NotificationChecker.class);
            boolean enabled = checker.isEnabled(getContext()
                            .getApplicationContext(),
                    App.getInstance2().getPushChannelId(""));
            if (!enabled) {
                checker.openSettings(getContext());
            } else {
                refreshPushState();
            }
        } else {
            requestNotificationPermission();
        }
    }

    @Override
    public void loadData() {
        refreshPushState();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        // The privacy switch is handled first and returns, so its flag goes to the privacy_data
        // preferences and never to the default store.
        if (view.getId() == R.id.switch_privacy_status) {
            SettingsStore.getPreferences(prefName).edit().putBoolean("status", checked).apply();
            return;
        }
        // Maps each remaining switch id to its default-store key; an unknown id leaves key null
        // and nothing is written.
        String key = null;
        int id = view.getId();
        if (id == R.id.switch_button_push) {
            key = "push_xinyu";
        } else if (id == R.id.switch_button_auto) {
            key = "hearty_auto_start";
        } else if (id == R.id.switch_button_date) {
            key = "hearty_hide_date";
        } else if (id == R.id.switch_button_qrcode) {
            key = "hearty_hide_qrcode";
        } else if (id == R.id.switch_button_watermark) {
            key = "hearty_hide_water";
        }
        if (key != null && !key.isEmpty()) {
            SettingsStore.getDefault().putBoolean(key, checked);
        }
        // After its key is stored, the push switch also updates the matching push tag.
        if (view.getId() == R.id.switch_button_push) {
            PushMessageHandler.PushTags.setXinyuEnabled(checked);
        }
    }
}
