/*
 * Synchronizes backup items between the TaskManager given to the constructor (store) and a second
 * manager built for each event from the backup-authorize API. apply fetches that manager, opens a
 * run in SyncStatusTracker, does a full two-way comparison, a single push or a delete depending on
 * the event, and then closes the run. Transfers use submitTasks with a ProgressListener bound to
 * the receiving manager, which recreates each downloaded file there and reports progress per item.
 * The sync_failure preference written by SyncStatusTracker turns any item event into a full sync.
 */
package app.backup;

import io.reactivex.rxjava3.functions.Function;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.account.AccountManager;

import app.api.ApiClient;

import app.backup.event.ChangeEvent;
import app.backup.event.SyncEvent;
import app.backup.event.SyncItemEvent;
import app.backup.event.SyncItemIdEvent;

import app.config2.UserDataHelper;

import app.resources.AppContext;

import app.download.TaskItem;
import app.download.TaskManager;

import log.Logger;

import app.api.ElementApi;

import app.manager.ServiceLocator;

import app.settings.SettingsStore;

import app.storage.netdisk.BaiduPanStorage;

import app.util.HashUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.netdisk.NetdiskBackupAuthorizeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;


public class BackupSyncFunction implements Function<ChangeEvent, Boolean> {

    public final TaskManager store;

    public BackupSyncFunction(TaskManager store){
        this.store = store;
    }

    /**
     * 从文件列表中查找指定名称的文件信息
     * @param items 文件列表
     * @param id 文件名称
     * @return 列表中存在的文件信息。没有时将返回 null
     */
    public TaskItem findRemoteItem(List<TaskItem> items, String id){
        if(null == id || null == items){
            return null;
        }
        int size = items.size();
        TaskItem item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if(null != item && id.equals(item.getName())){
                return item;
            }
        }
        return null;
    }

    /**
     * Orphan names from UserDataHelper are removed from both managers before listing, so they
     * cannot be copied back. The batches then run in order: pull into store, push from store,
     * delete from store. Each batch catches and reports its own failure, so one failing batch does
     * not stop the next.
     */
    public final void syncAll(TaskManager remote) throws Exception {
        long capacity = remote.getCapacity();
        String[] orphans = UserDataHelper.getInstance().getOrphanBackups();
        if(orphans.length>0){
            store.removeTasks(orphans);
            remote.removeTasks(orphans);
        }
        // remoteList is read from store and localList from the fetched manager; every use below
        // follows that mapping.
        List<TaskItem> remoteList = store.listTasks();
        List<TaskItem> localList = remote.listTasks();
        List<TaskItem> remoteRemove = new ArrayList<>();
        List<TaskItem> remoteSubmit = new ArrayList<>();
        List<TaskItem> localSubmit = new ArrayList<>();

        boolean localUpToDate;
        // A fetched item is pulled unless store has the same name with an equal or newer
        // getUpdatedAt. For example, a fetched item at 200 is pulled when store has it at 150, but
        // not when store has it at 200.
        for (TaskItem remoteItem : localList) {
            localUpToDate = false;
            TaskItem localItem = findRemoteItem(remoteList,remoteItem.getName());
            if(null != localItem && localItem.getUpdatedAt()>=remoteItem.getUpdatedAt()){
                localUpToDate = true;
            }
            if(!localUpToDate){
                remoteSubmit.add(remoteItem);
            }
        }

        for (TaskItem item : remoteList) {
            // A store item whose size differs from the fetched manager's capacity is pushed
            // without a timestamp check. Otherwise it is deleted from store when the fetched side
            // lacks its name, or pushed when the fetched copy is strictly older; equal timestamps
            // do nothing.
            if(item.getSize()!=capacity){
                localSubmit.add(item);
                continue;
            }
            TaskItem remoteItem = findRemoteItem(localList,item.getName());
            if(null == remoteItem){
                remoteRemove.add(item);
            }else if(remoteItem.getUpdatedAt()<item.getUpdatedAt()){
                localSubmit.add(item);
            }
        }
        if(remoteSubmit.size()>0){
            try {
                // The listener creates each downloaded file in store, so this call fills store
                // from the fetched manager.
                remote.submitTasks(remoteSubmit,new ProgressListener(store));
            }catch (Exception e){
                // 添加失败
                Logger.error("备份管理","远程仓库同步到本地失败:" + e.getLocalizedMessage());
                SyncStatusTracker.getInstance().reportSyncError("sync","同步到本地失败:" + e.getLocalizedMessage());
            }
        }
        if(localSubmit.size()>0){
            try {
                store.submitTasks(localSubmit,new ProgressListener(remote));
            }catch (Exception e){
                // 添加失败
                Logger.error("备份管理","本地同步到远程仓库失败:" + e.getLocalizedMessage());
                SyncStatusTracker.getInstance().reportSyncError("sync","同步到远程仓库失败:" + e.getLocalizedMessage());
            }
        }
        // 执行删除本地仓库
        if(remoteRemove.size() > 0){
            int size = remoteRemove.size();
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                items[i] = remoteRemove.get(i).getName();
            }
            try {
                store.removeTasks(items);
            }catch (Exception e){
                Logger.error("备份管理","删除本地文件失败:" + e.getLocalizedMessage());
                SyncStatusTracker.getInstance().reportSyncError("sync","删除本地文件失败:" + e.getLocalizedMessage());
            }
        }
    }

    public final void syncItem(TaskManager remote,TaskItem item) throws Exception {
        if(null == item || TextUtils.isEmpty(item.getName())){
            return;
        }
        try {
            store.submitTasks(Arrays.asList(item),new ProgressListener(remote));
        }catch (Exception e){
            // 添加失败
            Logger.error("备份管理","本地同步到远程仓库失败:" + e.getLocalizedMessage());
            SyncStatusTracker.getInstance().reportSyncError( "sync_item","同步到远程仓库失败:" + e.getLocalizedMessage());
        }
    }

    public final void deleteItem(TaskManager remote,String item) throws Exception {
        // The fetched manager is cleared first; if that removal throws, store keeps the item and
        // the exception reaches the catch in apply.
        remote.removeTasks(item);
        store.removeTasks(item);
    }

    public final TaskManager fetchStore() throws Exception {
        // execute blocks, so this runs off the main thread, as it does under SyncQueueManager.
        // Code 1 returns null, which makes apply skip the run without error, and code 0 with data
        // builds the manager. Any other result throws with the server message, a fallback text, or
        // a localized string for -3000.
        Call<ResultModel<NetdiskBackupAuthorizeBean>> call = ApiClient.create(ElementApi.class).getBackupAuthorize();
        Response<ResultModel<NetdiskBackupAuthorizeBean>> response = call.execute();
        if (null == response || !response.isSuccessful() || null == response.body()) {
            throw new Exception("网络请求失败");
        }
        ResultModel<NetdiskBackupAuthorizeBean> model = response.body();
        if(model.getCode() == 1){
           return null;
        }

        if(model.getCode() == 0 && null != model.getData()){

            return buildStore(model.getData());
        }

        if(model.getCode() == -3000){
            model.setMsg(AppContext.getString(R.string.string_msg_post_login_operation));
        }
        throw  new Exception(TextUtils.isEmpty(model.getMsg()) ? "发生意外错误!" : model.getMsg());
    }

    public final TaskManager buildStore(NetdiskBackupAuthorizeBean bean) throws Exception {
        // Accepts only type 1 with a non-empty access token. The backup folder ends in
        // HashUtils.digest of the current user id, so each account's backups sit under their own
        // directory.
        if(null == bean || TextUtils.isEmpty(bean.getAccess_token())){
            throw new Exception("获取存储Token失败!");
        }
        if(bean.getType() != 1){
            throw new Exception("当前备份平台不支持，请升级最新版本!");
        }
        return new BaiduPanStorage(bean.getId(),bean.getAccess_token(),"/apps/早安心语/backups/"
                + HashUtils.digest(String.valueOf(AccountManager.getInstance().getUserId())) + "/");
    }

    @Override
    public Boolean apply(ChangeEvent event) throws Exception {
        // Non-persistent events, a logged-out user or a null store skip all work. Both returns
        // give true, so sync failures show only in SyncStatusTracker.
        if(null == event || !event.isPersistent() || !AccountManager.getInstance().isLoggedIn() || null == this.store){
            return true;
        }
        try {
            TaskManager store = fetchStore();
            if(null != store){
                SyncStatusTracker.getInstance().startSync(event.getType());
                if(event instanceof SyncEvent) {
                    this.syncAll(store);
                }else {
                    SharedPreferences preferences = SettingsStore.getPreferences("backup_status");
                    // 如果存在队列未同步待同步，强制全量同步一次
                    if(preferences.getBoolean("sync_failure",false)){
                        this.syncAll(store);
                    }else if(event instanceof SyncItemEvent){
                        this.syncItem(store,((SyncItemEvent)event).getValue());
                    } else if (event instanceof SyncItemIdEvent) {
                        this.deleteItem(store,((SyncItemIdEvent)event).getValue());
                    }
                }
                // finishSync judges the run by what remains in the tracker and writes
                // sync_failure, which the branch above reads on the next event.
                SyncStatusTracker.getInstance().finishSync(event.getType());
            }
        }catch (Exception e){
            // This is also reached when fetchStore throws before startSync. finishSync still runs,
            // so the failure is posted and persisted.
            SyncStatusTracker.getInstance().reportSyncError(event.getType(),"同步出错:" + e.getLocalizedMessage());
            SyncStatusTracker.getInstance().finishSync(event.getType());

         }
        ServiceLocator.refresh();
        return true;
    }

    /**
     * Here store is the manager that receives a transfer, and per-item callbacks go to
     * SyncStatusTracker under the item id; null ids are ignored.
     */
    public static class ProgressListener implements TaskManager.TaskListener {
        public final TaskManager store;

        public ProgressListener(TaskManager store){
            this.store = store;
        }

        @Override
        public void onComplete(String id, @NonNull String message) {
            // Every completion with an id is recorded as an item error. finishItem keeps error
            // entries, so the run then finishes as failed.
            if(null != id){
                SyncStatusTracker.getInstance().reportItemError(id,message);
            }
        }

        @Override
        public long getMaxRetries() {
            return store.getCapacity();
        }

        @Override
        public void onDownloaded(String id, @NonNull File file, @NonNull String target, @NonNull long length, long mtime) throws Exception {
            store.createTask(file, target,length,mtime);
        }

        @Override
        public void onFailed(String id) {
            if(null != id){
                SyncStatusTracker.getInstance().finishItem(id);
            }
        }

        @Override
        public void onStart(String id) {
            if(null != id){
                SyncStatusTracker.getInstance().startItem(id);
            }
        }
    }
}
