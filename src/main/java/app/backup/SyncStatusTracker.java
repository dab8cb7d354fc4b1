/*
 * Tracks sync progress in one map keyed by item id, plus the key "sync" for the whole run, with
 * kind 1 for running and -1 for failed. startSync clears the map, the item and sync calls add or
 * remove entries, and finishSync treats any entry still left as a failure. finishSync then posts a
 * SyncStatusChangeEvent and persists sync_failure, and on success it also persists sync_at.
 */
package app.backup;

import app.account.AccountManager;

import app.backup.event.SyncStatusChangeEvent;

import log.Logger;

import app.settings.SettingsStore;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SyncStatusTracker {

    public final Map<String,TaskState> states = new HashMap<>();

    public static class TaskState{
        public final byte kind;
        public final String message;

        public TaskState(byte kind,String message){
            this.kind = kind;
            this.message = message;
        }
    }

    public static SyncStatusTracker instance;

    public static SyncStatusTracker getInstance() {
        if(null == instance){
            instance = new SyncStatusTracker();
        }
        return instance;
    }

    public void reportItemError(String id,String message){
        Logger.error("item_error",id,message);
        if(null != id){
            states.put(id,new TaskState((byte) -1,message));
        }
    }

    /**
     * Removes an entry only if it is not an error, so a reported failure survives to finishSync.
     * For example, startItem, then reportItemError, then finishItem leaves {id: -1}.
     */
    public void finishItem(String id){
        Logger.info("item_finish",id);
        TaskState state = states.get(id);
        if(null == state || state.kind!=-1){
            if(null != state) {
                states.remove(id);
            }
        }
    }

    public void startItem(String id){
        Logger.info("item_start", id);
        if(null != id) {
            states.put(id,new TaskState((byte) 1,null));
        }
    }

    public void reportSyncError(String type,String message){
        Logger.error("sync_error",message);
        states.put("sync",new TaskState((byte) -1,message));
    }

    /**
     * Entries still marked running, such as items that started but never finished, also count as
     * failure. For example, {sync: 1, a: -1} becomes {a: -1} and posts -1.
     */
    public void finishSync(String type){
        Logger.info("sync_finish");
        TaskState state = states.get("sync");
        if(null == state || state.kind!=-1){
            if(null != state){
                states.remove("sync");
            }
        }
        if(states.size()>0) {
            EventBus.getDefault().post(new SyncStatusChangeEvent((byte) -1, type));
            SettingsStore.getPreferences("backup_status")
                    .edit()
                    .putBoolean("sync_failure", true)
                    .apply();
        }else {
            EventBus.getDefault().post(new SyncStatusChangeEvent((byte) 0, type));
            SettingsStore.getPreferences("backup_status")
                    .edit()
                    .putBoolean("sync_failure", false)
                    .putLong("sync_at", System.currentTimeMillis() / 1000)
                    .apply();
        }
    }

    public void startSync(String type){
        Logger.info("sync_start");
        states.clear();
        states.put("sync",new TaskState((byte) 1,null));
        EventBus.getDefault().post(new SyncStatusChangeEvent((byte) 1, type));
    }

    /**
     * Returns 0 when logged out or when idle with no leftovers, 1 while the sync entry is running,
     * and -1 otherwise.
     */
    public byte getSyncState(){
        if(!AccountManager.getInstance().isLoggedIn()){
            return 0;
        }
        TaskState state = states.get("sync");
        if(null != state && state.kind == 1){
            return 1;
        }
        return (byte) (states.size()>0 ? -1:0);
    }
}
