/*
 * Shows the user's netdisk backup quota, account name, avatar and auto-backup switch, and keeps
 * them in step with the server. loadBackupInfo reads a per-user cache entry or requests the info
 * with this fragment as Observer. onNext then caches and shows the result or picks a status page,
 * and the status pages' buttons come back through onChildEvent. Toggling the switch sends the new
 * status through BackupToggleObserver, while invalidateInfo clears the cache and sets changed.
 * onDestroy disposes pending work and queues a SyncEvent when something changed with backup on.
 */
package cn.quavatro.xinyu.ui.setting.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.SyncQueueManager;
import app.backup.event.SyncEvent;
import app.drawable.RoundRectDrawable;
import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.toast.Alerts;
import statusviews.StatusViewFactory;
import app.api.ApiClient;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.netdisk.NetdiskBackupInfoBean;
import cn.quavatro.xinyu.ui.common.CommonWebActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import app.observer.ReferenceObserver;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import log.Logger;

import app.resources.AppContext;

import app.storage.CacheManager;
import app.manager.ServiceLocator;

import app.api.ElementApi;

import resource.ClickGuard;

import app.display.DisplayUtils;


import app.account.AccountManager;


public class BackupSettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener, ViewSwitcher.ChildEventListener, Observer<ResultModel<NetdiskBackupInfoBean>>, ActivityResultCallback<Uri>
{
    /**
     * Set by invalidateInfo and reset in onCreate. onDestroy queues a sync only when this is true,
     * the switch is on and backup info was loaded.
     */
    public boolean changed=false;

    public TextView quotaView;
    public TextView quotaUsedView;
    public TextView nameView;
    public ImageView avatarView;
    public SwitchButton autoBackupSwitch;
    public SeekBar quotaProgress;
    public ViewSwitcher statusLayout;
    public ActivityResultLauncher<String> openWebLauncher;
    /**
     * Held from onSubscribe until onComplete or onError, so that onDestroy can dispose an info
     * request that is still running.
     */
    public Disposable disposable;
    /**
     * Holds the last info passed to showBackupInfo. onCheckedChanged sends a status change only
     * when this is present and valid.
     */
    public NetdiskBackupInfoBean backupInfo;
    public BackupToggleObserver toggleObserver;

    @Override
    public void onShow()
    {
        this.loadBackupInfo(false);
    }

    @Override
    public boolean handleBack(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }

    /**
     * Overwrites the per-user cache entry with null, so the next loadBackupInfo(false) reads
     * nothing and fetches again. It also marks the page as changed for onDestroy.
     */
    public final void invalidateInfo(){
        this.changed=true;
        CacheManager.getInstance().put("user:netdisk:backup:info:"+ AccountManager.getInstance().getUserId(), null, 1L);
    }

    /**
     * Bound to the switch it was created for. A nonzero result code or an error undoes the user's
     * toggle by flipping the switch back, then shows the server message, the error text or a fixed
     * fallback.
     */
    public static class BackupToggleObserver extends ReferenceObserver<SwitchButton,ResultModel<Long>>{

        public BackupToggleObserver(SwitchButton reference) {
            super(reference);
        }

        @Override
        public void onReferenceNext(SwitchButton buttonView, ResultModel<Long> result) {
            if(result.getCode()!=0) {
                // revert state
                buttonView.setEnableEffect(false);
                buttonView.setChecked(!buttonView.isChecked());
                buttonView.setEnableEffect(true);
                Alerts.showError(null, result.getMsg()==null?"修改失败!":result.getMsg(), null);
            }
        }

        @Override
        public void onReferenceError(SwitchButton buttonView, Throwable e) {
            // revert state
            buttonView.setEnableEffect(false);
            buttonView.setChecked(!buttonView.isChecked());
            buttonView.setEnableEffect(true);
            Alerts.showError(null, e.getLocalizedMessage(), null);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked)
    {
        // Without valid loaded info there is no id to send, so the toggle only invalidates the
        // cache and is not sent to the server.
        if(backupInfo!=null && backupInfo.isValid()){
            if(toggleObserver!=null)toggleObserver.reset();
            toggleObserver=new BackupToggleObserver(buttonView);
            Map<String,Object> param=new HashMap<>();
            param.put("ndid",backupInfo.getId());
            param.put("status",isChecked?1:0);
            ApiClient.create(ElementApi.class).setBackupStatus(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(toggleObserver);
        }
        this.invalidateInfo();
    }

    /**
     * Both login callbacks reload while skipping the cache, and only when the token is non-null
     * and valid.
     */
    public final void onAuthorizedReload(UserToken token){
        if(token!=null && token.isValid())this.loadBackupInfo(true);
    }

    public final void onLoginReload(UserToken token){
        if(token!=null && token.isValid())this.loadBackupInfo(true);
    }

    /**
     * Opens the netdisk authorize page for the given type with the token; the page's result
     * arrives in onActivityResult.
     */
    public final void openWebWithToken(String type, UserToken token){
        if(token!=null && token.isValid()) openWebLauncher.launch(CommonWebActivity.buildNetdiskAuthorizeUrl(type,true,token.getToken()));
    }

    public final void authorizeThenOpen(String type){
        UserAuthorizeActivity.checkLogin(getContext(),token -> this.openWebWithToken(type,token));
    }

    /**
     * Divides by 1024 per step until the value is below 1024, then prints at most two fraction
     * digits in the default locale. Anything under 1024 bytes prints "0K". Example: 1536 gives
     * 1.5, so "1.5K"; 5368709120 goes to 5242880, then 5120, then 5, so "5G".
     */
    public final String formatSize(long size){
        NumberFormat nbf=NumberFormat.getNumberInstance();
        nbf.setMaximumFractionDigits(2);
        float value=(float)size;
        if(value<1024){
            return "0K";
        }
        value=value / 1024;
        if(value < 1024) {
            return nbf.format(value)+"K";
        }
        value=value / 1024;
        if(value < 1024) {
            return nbf.format(value)+"M";
        }
        value=value / 1024;
        if(value < 1024) {
            return nbf.format(value)+"G";
        }
        return nbf.format(value/ 1024)+"T";
    }

    public final void showBackupInfo(@NonNull NetdiskBackupInfoBean info){
        this.backupInfo=info;
        // A total below 1 is treated as unknown and shows 0 percent, which also keeps the division
        // below from dividing by zero.
        if(info.getTotal()<1){
            this.quotaView.setText(R.string.string_netdisk_quota_unknown);
            this.quotaUsedView.setText(String.format(this.getString(R.string.string_netdisk_quota_used_progress),0));
            this.quotaProgress.setProgress(0);
        }else{
            this.quotaView.setText(this.formatSize(info.getUsed())+"/"+this.formatSize(info.getTotal()));
            // Integer percent, truncated after multiplying in long arithmetic: used 3 and total 8
            // give 300 / 8 = 37.
            int progress=(int)(info.getUsed()*100L/info.getTotal());
            this.quotaUsedView.setText(String.format(this.getString(R.string.string_netdisk_quota_used_progress),progress));
            this.quotaProgress.setProgress(progress);
        }
        Uri icon= Uri.parse(TextUtils.isEmpty(info.getAvatar())?"asset://android_asset/ic_launcher_playstore.jpg":info.getAvatar());
        App.getInstance().getImageLoader().loadUriResized(this.avatarView, -1, -1, icon);
        this.nameView.setText(info.getName()==null?this.getText(R.string.app_name):info.getName());
        // The switch is set from the server status (1 means on), with its effect turned off around
        // the change, as the toggle observer also does.
        this.autoBackupSwitch.setEnableEffect(false);
        this.autoBackupSwitch.setChecked(info.getStatus()==1);
        this.autoBackupSwitch.setEnableEffect(true);
        // Selects the empty key, which is none of the four status pages registered in initViews,
        // once the info is filled in.
        this.statusLayout.select("");
    }

    @Override
    public void onNext(ResultModel<NetdiskBackupInfoBean> result)
    {
        // Code 1, or code 0 with null data, shows the authorize page. Only code 0 with data is
        // cached and shown, and -3000 leads to the login page.
        if(result.getCode()==1 || (result.getCode()==0 && result.getData()==null)){
            this.statusLayout.select("authorize");
        }else if(result.getCode()==0){
            // Only a successful result is cached, under the same per-user key that loadBackupInfo
            // reads and invalidateInfo clears.
            CacheManager.getInstance().put("user:netdisk:backup:info:"+AccountManager.getInstance().getUserId(),result.getData(),86400L);
            this.showBackupInfo(result.getData());
        }else if(result.getCode()==-3000){
            this.statusLayout.select("login");
        } else if(!TextUtils.isEmpty(result.getMsg())) {
            this.statusLayout.switchTo("error", StatusViewFactory.createMessagePage(null,result.getMsg(),0));
        } else {
            this.statusLayout.select("error");
        }
    }

    @Override
    public void onError(Throwable e)
    {
        Logger.error("onError",e.getLocalizedMessage());
        this.statusLayout.select("error");
        this.disposable=null;
    }

    @Override
    public void onComplete()
    {
        this.disposable=null;
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        this.disposable=d;
    }

    /**
     * Passing reload=true skips the cache. With a positive user id, valid cached info is shown at
     * once; otherwise the loading page appears and the info is fetched on the io scheduler, with
     * results delivered to this fragment on the main thread. With no positive id, the login page
     * is shown and a valid login triggers a reload through onAuthorizedReload.
     */
    public final void loadBackupInfo(boolean reload){
        long userId=AccountManager.getInstance().getUserId();
        if(userId>0){
            NetdiskBackupInfoBean info= !reload ? (NetdiskBackupInfoBean) CacheManager.getInstance().get("user:netdisk:backup:info:"+userId) : null;
            if(info!=null && info.isValid()){
                showBackupInfo(info);
            }else{
                this.statusLayout.select("loading");
                ApiClient.create(ElementApi.class).getBackupInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
            }
        }else{
            this.statusLayout.select("login");
            UserAuthorizeActivity.checkLogin(this.getContext(),token -> this.onAuthorizedReload(token));
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.page_fragment_backup_config;
    }


    @Override
    public void initViews(View rootView)
    {
        View hintView=rootView.findViewById(R.id.hint_container_view);
        hintView.setBackground(new RoundRectDrawable(DisplayUtils.dp2px(5.0F),AppContext.getColor(R.color.colorHeaderHintBackground)));
        ((TextView)hintView.findViewById(R.id.icon)).setText(R.string.icon_info);
        ((TextView)hintView.findViewById(R.id.text)).setText(R.string.string_backup_bind_hint);

        this.quotaView=rootView.findViewById(R.id.quota);
        this.quotaUsedView=rootView.findViewById(R.id.quota_used);
        this.quotaProgress=rootView.findViewById(R.id.quota_used_progress);
        // Disabled so that the bar only displays usage and cannot be dragged.
        this.quotaProgress.setEnabled(false);
        this.statusLayout=rootView.findViewById(R.id.statusLayout);
        // Status pages are keyed by the names later passed to select. The trailing "login",
        // "authorize" and "reload" strings match the ids that onChildEvent handles.
        this.statusLayout.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation),0, null,"Loading..."));
        this.statusLayout.addPage("login", StatusViewFactory.createStatusPage(R.layout.status_common_view_page,0,R.drawable.ic_status_await,R.string.string_status_title_backup_login_error,R.string.string_status_text_backup_login_error,R.string.string_status_button_backup_login_error,"login"));
        this.statusLayout.addPage("authorize", StatusViewFactory.createStatusPage(R.layout.status_common_view_page,0,R.drawable.ic_status_await,R.string.string_status_title_backup_authorize_error,R.string.string_status_text_backup_authorize_error,R.string.string_status_button_backup_authorize_error,"authorize"));
        this.statusLayout.addPage("error", StatusViewFactory.createStatusPage(R.layout.status_common_view_page,0,R.drawable.ic_status_error,R.string.string_status_title_load_backup_info_error,R.string.string_status_text_load_backup_info_error,R.string.string_reload,"reload"));

        this.nameView=rootView.findViewById(R.id.name);
        ViewGroup imageContainer=rootView.findViewById(R.id.image_container);
        this.avatarView=App.getInstance().getImageLoader().createViewWithPlaceholder(imageContainer, -1,-1,1.0f,0);
        imageContainer.addView(avatarView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.autoBackupSwitch=rootView.findViewById(R.id.switch_button);
        this.autoBackupSwitch.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.id_change_netdisk).setOnClickListener(this);

        this.statusLayout.setEventListener(this);
    }

    /**
     * "login" reloads after a valid login, "authorize" opens the authorize page for "pcs", and
     * "reload" fetches while skipping the cache.
     */
    @Override
    public void onChildEvent(ViewPage view, String id, String value) {
        if("login".equals(id)){
            UserAuthorizeActivity.checkLogin(this.getContext(),token -> this.onLoginReload(token));
        }else if("authorize".equals(id)){
            authorizeThenOpen("pcs");
        }else if("reload".equals(id)){
            this.loadBackupInfo(true);
        }
    }

    @Override
    public boolean handleKey(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick())return;
        if(v.getId()==R.id.id_change_netdisk){
            authorizeThenOpen("pcs");
        }
    }

    @Override
    public void onActivityResult(Uri result) {
        // Only a non-null result from the authorize page clears the cache, marks the page changed
        // and fetches the info again.
        if(result!=null){
            this.invalidateInfo();
            this.loadBackupInfo(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate meets the AndroidX rule that result launchers be registered
        // before the fragment is started.
        this.openWebLauncher=this.registerForActivityResult(new CommonWebActivity.OpenWeb(),this);
        this.changed=false;
    }

    @Override
    public void onDestroy()
    {
        if(toggleObserver!=null)toggleObserver.reset();
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // A sync is queued only if something changed, auto-backup is on and info was loaded.
        if(changed && this.autoBackupSwitch.isChecked() && backupInfo!=null){
            SyncQueueManager.enqueue(new SyncEvent());
        }
        super.onDestroy();
    }
}
