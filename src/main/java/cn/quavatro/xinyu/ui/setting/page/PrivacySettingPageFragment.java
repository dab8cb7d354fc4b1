/*
 * Builds the privacy settings list: rows that open web documents, a link to the permission page, a
 * switch for the privacy status flag and a row that withdraws privacy consent. The switch writes
 * the "status" flag in the "privacy_data" preferences, the same flag HeartySettingPageFragment
 * shows. Action rows are routed by their action key in onActionItemClick.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.settings.SettingsStore;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.resources.AppContext;

import app.manager.DialogManager;

public class PrivacySettingPageFragment extends SettingItemPageFragment {

    /**
     * Same preferences name and "status" key as HeartySettingPageFragment, so both pages show and
     * change one value.
     */
    public final String prefName = "privacy_data";

    @Override
    public boolean onSwitchItemClick(@NonNull CommonSettingAdapter.CheckedActionItem item, boolean checked, int position, float x, float y) {
        // Only the privacy_status key is stored and reported as handled. For any other key the
        // base class sets the switch back to its old state.
        boolean handle = false;
        if ("privacy_status".equals(item.actionKey)) {
            SettingsStore.getPreferences(prefName).edit()
                    .putBoolean("status", checked)
                    .apply();
            handle = true;
        }
        return handle;
    }

    @Override
    public boolean onActionItemClick(@NonNull CommonSettingAdapter.CommonActionItem item, int position, float x, float y) {
        if ("permission_manage".equals(item.actionKey)) {
            // Opens the permission page titled with the tapped row's title. Appending an empty
            // string turns the CharSequence into a String, and a null title into "null".
            openPage(PermissionSettingPageFragment.class.getName(), null, item.title + "", true);
        } else {
            String title = item.title + "";
            // Stays null unless a document key matches, so unknown keys and the consent row open
            // no web page.
            String url = null;
            if ("privacy_sdk".equals(item.actionKey)) {
                url = "https://cdn.example/app/view/sdk.html?v=1737621590";
            } else if ("privacy_agreement".equals(item.actionKey)) {
                url = "https://cdn.example/app/view/privacy.html?v=1737621591";
            } else if ("sprivacy_agreement".equals(item.actionKey)) {
                url = "https://cdn.example/app/view/children_sprivacy.html?v=1737621591";
            } else if ("app_permission".equals(item.actionKey)) {
                url = "https://cdn.example/app/view/permission.html";
            } else if ("clear_privacy_auth".equals(item.actionKey)) {
                // Withdrawing consent needs a confirmation. Only a click whose which equals
                // R.id.submit calls the launcher's rejectPrivacy with the application instance;
                // any other button does nothing.
                DialogManager.getInstance().show(
                        getFragmentManager(), ConfirmDialogFragment.class, ConfirmDialogFragment.createArguments(0, R.string.string_msg_clear_privacy_auth_tip, R.string.string_confirm, R.string.string_cancel))
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.submit) {
                            App.getInstance2().getLauncher().rejectPrivacy(App.getInstance2());
                        }
                    }
                });
            }
            if (url != null && !url.isEmpty()) {
                openPage("web", url, title, true);
            }
        }
        // Always false, so the base class never rebinds an action row after a tap here.
        return false;
    }

    @Override
    public void buildItems(@NonNull SettingItemBuilder builder) {
        final Resources resources = AppContext.getContext().getResources();
        // Rows in order: five actions, a space of height 16, the status switch read from
        // privacy_data (default true), and the withdraw row.
        builder.addAction(resources.getString(R.string.string_app_permission), null, null, true, "app_permission", null)
                .addAction(resources.getString(R.string.setting_privacy_sdk_title), null, null, true, "privacy_sdk", null)
                .addAction(resources.getString(R.string.setting_privacy_agreement_title), null, null, true, "privacy_agreement", null)
                .addAction("未成年人个人信息处理规则", null, null, true, "sprivacy_agreement", null)
                .addAction(resources.getString(R.string.setting_permission_manage_title), resources.getString(R.string.setting_permission_manage_text), null, true, "permission_manage", null)
                .addSpace(16)
                .addSwitch(resources.getString(R.string.setting_privacy_status_title), resources.getString(R.string.setting_privacy_status_text), SettingsStore.getPreferences(prefName).getBoolean("status", true), "privacy_status", null)
                .addAction("撤回隐私授权", null, null, true, "clear_privacy_auth",null);
    }
}
