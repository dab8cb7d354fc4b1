/*
 * Routes backup tasks to an ordered list of Backend implementations, handing each name to the
 * first backend whose supports accepts it, and records results in the backup_info table through
 * UserDataHelper. Names are split at their last '/' into a group prefix and a key, so
 * "poster/a.zip" gives "poster" and "a.zip". createTask still routes names without '/' but never
 * records them, while removeTasks and submitTasks skip such names. listTasks merges the listings
 * of all backends for the logged-in user.
 */
package app.storage.netdisk;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.backup2.PosterWorkBackup;
import app.backup2.SpaceBackup;
import app.resources.AppContext;
import app.config2.UserDataHelper;
import app.download.TaskItem;
import app.download.TaskManager;

/**
 * 路由存储器
 *
 * 对数据模块进行路由,并识别任务来源
 *
 * */
public class StorageRouter implements TaskManager {

    /**
     * Contract for one storage backend; callers first ask supports and only then call upload,
     * delete or fetch with the same name or task.
     */
    public interface Backend{

        /**
         * 子后端是否支持处理名称为name的任务
         *
         * */
        boolean supports(String name);

        /**
         * 创建一个指定数据内容、指定名称的备份任务
         * @param file 本地的数据暂存文件
         * @param name 该文件的保存名称
         * @return 返回一个任务明细
         */
        TaskItem upload(@NonNull File file, @NonNull String name, @NonNull long createAt, long size) throws Exception;

        /**
         * 删除指定名称的多个任务
         *
         * */
        int delete(@NonNull String... name) throws Exception;

        List<TaskItem> listSince(long time) throws Exception;

        FileRef fetch(TaskItem task) throws Exception;
    }

    /**
     * Pairs a fetched local file with a size; submitTasks writes that size to backup_info only
     * when it is positive.
     */
    public static class FileRef{
        public final File file;
        public final long size;
        public FileRef(File file, long size){this.file=file; this.size=size;}
    }

    /**
     * The list order decides routing: PosterWorkBackup is asked before SpaceBackup, and the first
     * match wins.
     */
    public final List<Backend> backends = new ArrayList<>();

    public StorageRouter() {
        backends.add(new PosterWorkBackup());
        backends.add(new SpaceBackup());
    }

    /**
     * 创建一个指定名称的当前数据备份任务
     * @param file 本地的数据暂存文件
     * @param name 该文件的保存名称,如果计划作任务路径名称，需要包含目录前缀
     * @param createAt 备份时间
     * @param version 该任务版本
     * */
    @Override
    public TaskItem createTask(@NonNull File file, @NonNull String name, @NonNull long createAt, long version) throws Exception {

        if(name == null) throw new Exception("无效的Key!");

        // Only the first supporting backend uploads; when no backend supports the name, null is
        // returned.
        for (Backend b : backends) {
            if(b.supports(name)){
                TaskItem task = b.upload(file, name, createAt, version);
                int sep = name.lastIndexOf("/");
                // Backup info is saved only for names with a '/' and a returned path made only of
                // digits, parsed as a long; "poster/a.zip" with path "123" saves group "poster",
                // 123, key "a.zip" and version.
                if(sep >= 0 && task != null && TextUtils.isDigitsOnly(task.getPath())){
                    UserDataHelper.getInstance().saveBackupInfo(
                            name.substring(0, sep),
                            Long.parseLong(task.getPath()),
                            name.substring(sep + 1),
                            version
                    );
                }
                return task;
            }
        }
        return null;
    }

    /**
     * 删除指定名称的任务计划
     * */
    @Override
    public int removeTasks(@NonNull String... name) throws Exception {
        if(name == null || name.length < 1) return 0;
        int count = 0;
        SQLiteDatabase db = UserDataHelper.getInstance().getWritableDatabase();

        // All backup_info deletions share one transaction; if a backend delete throws, every row
        // deleted in this call is rolled back and the exception is rethrown.
        db.execSQL("BEGIN");

        try {
        for (String taskName : name) {
            if(TextUtils.isEmpty(taskName)) continue;
            int sep = taskName.lastIndexOf("/");
            // Names with no '/' are skipped entirely, neither deleted from the table nor passed to
            // a backend.
            if(sep < 0) continue;

            db.execSQL("DELETE FROM backup_info WHERE t=? AND k=?", new Object[]{taskName.substring(0, sep), taskName.substring(sep + 1)});
            // Counts each name whose delete statement ran, whether or not a row matched or any
            // backend supports it.
            ++ count;

            for (Backend b : backends) {
                if(b.supports(taskName)){
                    b.delete(taskName);
                    break;
                }
            }
        }
        db.execSQL("COMMIT");
        } catch (Exception e) {
            db.execSQL("ROLLBACK");
            throw e;
        }


        return count;
    }

    /**
     * 最大可用备份空间
     */
    @Override
    public long getCapacity() {
        return 0L;
    }

    @Override
    public List<TaskItem> listTasks() throws Exception {
        // A logged-in user (id 1 or more) is required; that id is what each backend's listSince
        // receives.
        long userId = AccountManager.getInstance().getUserId();
        if(userId < 1){
            throw new Exception(AppContext.getString(R.string.string_msg_post_login_operation));
        }

        List<TaskItem> result = new ArrayList<>();

        for (Backend b : backends) {
            for (TaskItem item : b.listSince(userId)){
                result.add(item);
            }
        }

        return result;
    }

    @Override
    public int submitTasks(@NonNull List<TaskItem> tasks, @NonNull TaskListener listener) throws Exception{

        if(listener == null) return 0;

        int count = 0;
        // The listener's getMaxRetries value becomes the version stored with each saved backup
        // info.
        long time = listener.getMaxRetries();
        long size = getCapacity();
        int sep = -1;
        FileRef ref = null;
        String name = "";

        for (TaskItem item : tasks){

            if(item == null || item.getPath() == null || item.getName() == null){
                continue;
            }

            sep = item.getName().lastIndexOf("/");
            if(sep < 0){
                continue;
            }

            // The listener key joins the group prefix and the task path: name "poster/a.zip" with
            // path "42" gives "poster_42".
            name = item.getName().substring(0, sep) +"_"+item.getPath();

            // Only the first supporting backend fetches the item; an exception from fetch or the
            // listener is reported to onComplete and the item is not counted.
            for (Backend b : backends) {
                if(b.supports(item.getName())){
                    listener.onStart(name);
                    try {
                        ref = b.fetch(item);
                        listener.onDownloaded(name, ref.file, item.getName(), item.getUpdatedAt(), size);
                        if(ref.size > 0){
                            UserDataHelper.getInstance().saveBackupInfo(
                                    item.getName().substring(0, sep),
                                    ref.size,
                                    item.getName().substring(sep + 1),
                                    time
                            );
                        }
                        ++ count;
                        listener.onFailed(name);
                    } catch (Exception e) {
                        listener.onComplete(name, e.getLocalizedMessage());
                    }

                    // The fetched local file is deleted after the listener has handled it, whether
                    // or not handling succeeded.
                    if(ref != null && ref.file != null) ref.file.delete();

                    break;
                }
            }
        }
        return count;
    }
}
