/*
 * Runs the settings screen: each row in the layout opens a page, starts an action or logs out, and
 * the labels for cache size, version and logout are filled in when data is initialised. initView
 * attaches this fragment as click listener to a fixed set of row ids and shows the "qqun" row only
 * when remote config has a value for it. onInitData then fills the cache size label, the version
 * label and the logout button's visibility. onClick ignores repeated taps, then dispatches on the
 * view id. One lazily created SettingsActions instance is shared by the fragment and the
 * cache-clear callback, and onDestroy releases it.
 */
package cn.quavatro.xinyu.ui.setting.page;

import io.reactivex.rxjava3.annotations.NonNull;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.account.AccountManager;
import cn.quavatro.core.bean.core.MediaConfig;
import cn.quavatro.core.bean.core.ParamsConfig;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.web.bean.WebConfigModel;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import cn.quavatro.xinyu.ui.user.common.page.UserAuthorizePageFragment;

import app.resources.AppContext;

import config.RemoteConfig;

import resource.ClickGuard;

import app.ui.host.BaseHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.launcher.ActivityLauncher;

import app.storage.CacheManager;
import app.manager.ServiceLocator;

import app.export2.SettingsActions;

import app.toast.Alerts;

import update.UpdateHelper;

import update.model.UpdateData;


public class SettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    /**
     * Created on first use by getSettingHelper; read this field directly only where null must be
     * tolerated, as onDestroy does.
     */
    public SettingsActions settingHelper;
    public TextView logoutButton;
    public TextView cacheSizeView;

    /**
     * Lazily creates the helper, so it may be called at any point in the lifecycle; after
     * onDestroy nulls the field, a later call builds a fresh instance.
     */
    public final SettingsActions getSettingHelper(){
        if(this.settingHelper == null){
            this.settingHelper = new SettingsActions();
        }
        return this.settingHelper;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_setting;
    }

    @Override
    public String getPageTitle() {
        return AppContext.getString(R.string.string_system_setting);
    }

    @Override
    public void initView(View view) {

        this.logoutButton = view.findViewById(R.id.id_btn_logout);
        this.cacheSizeView = view.findViewById(R.id.id_clear_size);

        int[] btns = new int[]{
                R.id.id_clear_cache,
                R.id.id_check_uppdate,
                R.id.id_push,
                R.id.id_about,
                R.id.id_privacy,
                R.id.id_user_agreement,
                R.id.id_qqqun,
                R.id.id_account,
                R.id.id_privacy_setting,
                R.id.id_backup_setting,
                R.id.id_btn_logout
        };
        // Every id in the array must exist in the inflated layout, because findViewById returns
        // null for a missing id and the setOnClickListener call would then throw.
        for(int i : btns){
            view.findViewById(i).setOnClickListener(this);
        }

        View qqun = view.findViewById(R.id.id_qqqun);
        if(qqun != null){

            // 配置了QQ群时才显示QQ群入口
            String qqun_id = RemoteConfig.getInstance().get("qqun","");
            // A missing or empty "qqun" value hides the row entirely, so the click handler's
            // empty-value warning is only reached if config changes after the view is built.
            qqun.setVisibility(TextUtils.isEmpty(qqun_id)? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onInitData() {
        // The label shows the helper's current cache size; clearing the cache refreshes it again
        // through ClearCacheSubscriber.
        this.getSettingHelper().updateCacheSizeLabel(this.cacheSizeView);
        this.updateVersionText();
        // Logout is offered only to a logged-in account; onClick hides it again after logging out.
        this.logoutButton.setVisibility(AccountManager.getInstance().isLoggedIn()?View.VISIBLE:View.GONE);
    }

    /**
     * Needs getView() to be non-null, so it must run after the view is created. A cached
     * UpdateData means a newer version is known, giving accent colour plus the "current version is
     * old" message; no cache gives grey text "V " plus the installed version name.
     */
    public final void updateVersionText(){

        UpdateData cache = UpdateHelper.getCachedUpdate();
        TextView ver = getView().findViewById(R.id.id_clear_ver);
        if(cache == null){
            ver.setTextColor(Color.parseColor("#aa666666"));
        }
        else{
            ver.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        ver.setText(cache != null? getString(R.string.string_msg_current_version_is_old) : "V "+ ActivityLauncher.getVersionName(getContext(),null));
    }


    @Override
    public void onClick(View v) {

        // Taps that ClickGuard reports as repeats are dropped before any branch runs, so a double
        // tap cannot open a page twice.
        if(ServiceLocator.get(ClickGuard.class).isRepeatClick()){
            return;
        }

        Intent intent;
        switch (v.getId()){

            case R.id.id_account:

                // Without a login the row starts the login flow instead of opening the account
                // page; the backup row below follows the same rule.
                if(!AccountManager.getInstance().isLoggedIn()){
                    UserAuthorizeActivity.startLogin(getContext(),null);
                }
                else{
                    this.openTitledPage(UserAuthorizePageFragment.class.getName(),null,"账号与安全",true);
                }

                break;
            case R.id.id_clear_cache:

                // Clearing runs through the helper with this subscriber, which updates the size
                // label when a result arrives; 0 is passed as the error message id.
                this.getSettingHelper().clearCache(new ClearCacheSubscriber(this.getSettingHelper(),R.string.string_msg_cache_clearing_completed,0,this));
                // The cached "common" config entries for these four types are invalidated right
                // after the clear starts, without waiting for the subscriber's result.
                CacheManager.getInstance().invalidate("common", ViewsConfig.class, MediaConfig.class,ParamsConfig.class,WebConfigModel.class);

                break;
            case R.id.id_check_uppdate:

                this.getSettingHelper().checkVersion(getActivity());
                break;
            case R.id.id_push:

                openPage(PushPageFragment.class.getName(),null,true);

                break;
            case R.id.id_about:

                openPage(AboutPageFragment.class.getName(),null,true);

                break;
            case R.id.id_privacy:

                openTitledPage("web","https://docs.example/app/view/privacy.html?v=1737621591",getString(R.string.string_privacy_agreement),true);

                break;
            case R.id.id_user_agreement:

                openTitledPage("web","https://docs.example/app/view/user_agreement.html",getString(R.string.string_user_agreement),true);
                break;
            case R.id.id_qqqun:

                String qqun_id = RemoteConfig.getInstance().get("qqun","");
                // The config value is read again at tap time because it may have changed since
                // initView; an empty value shows a warning and stops here.
                if(TextUtils.isEmpty(qqun_id)){
                    Alerts.showWarning(getActivity(),R.string.string_msg_feedback_qqun_close,0);
                    return;
                }

                intent = new Intent();
                // The configured id is appended to the end of the encoded URI, and the new-task
                // flag is added to the launch intent.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqun_id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any exception from starting the activity, for example when nothing on the device
                // handles this URI, becomes an error toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // 无法打开QQ加群页面
                    Alerts.showErrorRes(getActivity(),R.string.string_msg_add_qqun_error,0);
                }

                break;
            case R.id.id_privacy_setting:

                this.openTitledPage(PrivacySettingPageFragment.class.getName(),null,this.getResources().getString(R.string.setting_privacy_setting_title),true);
                break;
            case R.id.id_backup_setting:

                if(!AccountManager.getInstance().isLoggedIn()){
                    UserAuthorizeActivity.startLogin(getContext(),null);
                }
                else{
                    this.openTitledPage(BackupSettingPageFragment.class.getName(),null,this.getResources().getString(R.string.string_backup_setting),true);
                }

                break;
            case R.id.id_btn_logout:

                // Only the logout button is updated after logout; other rows keep their state
                // until the page is initialised again.
                AccountManager.getInstance().logout();
                this.logoutButton.setVisibility(View.GONE);

                break;
        }

    }

    @Override
    public boolean onRestoreState(Bundle args, HashMap<String, Serializable> ext) {
        // Returning false reports that this page restores no state of its own; onSaveState
        // likewise saves nothing.
        return false;
    }


    @Override
    public boolean onSaveState(Bundle args, HashMap<String, Serializable> ext) {
        return false;
    }

    @Override
    public void onDestroy(){

        // The helper is read from the field, not through getSettingHelper, so a page that never
        // used it does not create one just to release it.
        BaseHandler handler = this.settingHelper;
        if(handler != null){
            handler.release();
        }
        this.settingHelper = null;
        super.onDestroy();
    }

    /**
     * Holds the fragment through a WeakReference, so a pending cache clear does not keep a
     * destroyed page alive; if the fragment is gone, the label update is skipped and the base
     * class still handles the result.
     */
    public static class ClearCacheSubscriber extends SettingsActions.CacheClearCallback {

        public final WeakReference<SettingPageFragment> fragmentRef;

        public ClearCacheSubscriber(SettingsActions helper,int message,int error, SettingPageFragment fragment) {
            super(helper,message,error);
            this.fragmentRef = fragment == null? null : new WeakReference<>(fragment);
        }

        @Override
        public void onNext(@NonNull Boolean succeed) {

            SettingPageFragment fragment = this.fragmentRef == null? null : this.fragmentRef.get();
            if (fragment != null) {
                fragment.getSettingHelper().updateCacheSizeLabel(fragment.cacheSizeView);
            }
            // The label refresh runs before the base handling of the result.
            super.onNext(succeed);
        }

        @Override
        public void reset(){
            // Clears the fragment reference before the base reset, so a reset subscriber never
            // touches the page again.
            if(this.fragmentRef != null){
                this.fragmentRef.clear();
            }
            super.reset();
        }
    }

}
