/*
 * Uploads a batch of local files on an AsyncTask background thread with one UploadClient, naming
 * each file by the MD5 of its content. doInBackground builds one task per path and uploads them
 * one at a time through the client's synchronous call. Successes and failed tasks are collected in
 * a TaskStatusBean, so one failed file does not stop the rest.
 */
package cn.quavatro.base.core.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.upload.bean.UploadResult;
import cn.quavatro.base.core.upload.client.UploadClient;
import cn.quavatro.base.utills.Md5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTask extends AsyncTask<String, Void, UploadTask.TaskStatusBean> {
    private UploadClient mUploadClient;

    public UploadTask(UploadClient client) {
        this.mUploadClient = client;
    }

    @Override
    protected TaskStatusBean doInBackground(String... paths) {
        // With no client the task returns null rather than an empty status, so result handlers see
        // null.
        if (null == mUploadClient) return null;

        TaskStatusBean status = new TaskStatusBean();
        List<TaskBean> tasks = getTaskInfo(paths);
        for (TaskBean task : tasks) {
            try {
                // The md5 argument is passed as null; the digest already appears in the task's
                // name.
                status.addSuccess(mUploadClient.upload(task.filePath, task.name, null));
            } catch (Exception e) {
                status.addError(task);
                ELog.e("upload onError:" + e);
            }
        }

        return status;
    }

    /**
     * Builds one task per path. When Md5.getFileMD5 returns a non-empty digest, the name becomes
     * the digest plus the original extension, so photo.jpg becomes digest.jpg and a name without a
     * dot becomes just the digest. Otherwise the file's own name is kept.
     */
    protected  List<TaskBean>  getTaskInfo(String... paths){
        List<TaskBean> tasks = new ArrayList<>();
        // Null or empty paths give an empty list, so doInBackground returns a status whose two
        // lists are both null.
        if (null == paths || paths.length < 1) return tasks;

        for (int i = 0, len = paths.length; i < len; i++) {
            File file = new File(paths[i]);
            String md5 = Md5.getFileMD5(file);
            String name = file.getName();
            if (!TextUtils.isEmpty(md5)) {
                // lastIndexOf keeps only the final extension, so archive.tar.gz keeps .gz.
                int idx = name.lastIndexOf(".");
                if (idx >= 0) {
                    name = md5 + name.substring(idx);
                } else {
                    name = md5;
                }
            }
            tasks.add(new TaskBean(file.getAbsolutePath(), md5, name));
        }
         return  tasks;
    }

    /**
     * One file to upload: its absolute path, its digest (possibly empty) and the remote name.
     */
    public static class TaskBean{
        private String filePath;
        private String md5;
        private String name;

        public TaskBean(String filePath, String md5, String name) {
            this.filePath = filePath;
            this.md5 = md5;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }

    /**
     * Both lists stay null until the first add, so a batch with no failures has a null error list,
     * not an empty one.
     */
    public static class TaskStatusBean {
        private List<UploadResult> success;
        private List<TaskBean> error;

        public TaskStatusBean() {
        }

        public List<UploadResult> getSuccess() {
            return success;
        }

        public void setSuccess(List<UploadResult> success) {
            this.success = success;
        }

        public List<TaskBean> getError() {
            return error;
        }

        public void setError(List<TaskBean> error) {
            this.error = error;
        }

        public void addSuccess(UploadResult result){
            if (null == success)success = new ArrayList<>();
            success.add(result);
        }

        public void addError(TaskBean result){
            if (null == error)error = new ArrayList<>();
            error.add(result);
        }
    }


}
