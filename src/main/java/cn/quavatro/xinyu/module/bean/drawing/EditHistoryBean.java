/*
 * Edit history record with a key, a display scale and an update time. Its key also names the
 * thumbnail file in the thumb directory, and equals lets a plain key string match a record.
 */
package cn.quavatro.xinyu.module.bean.drawing;

import android.content.Context;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.utills.StorageUtils;

import java.io.File;

public class EditHistoryBean extends BaseBean {

    private float scale;
    private String key;
    private long update_at;

    public EditHistoryBean() {
    }

    /**
     * Id-only form: key stays null and update_at is 0, so when this bean is compared as the
     * argument, equality goes through the base id check if the id is positive.
     */
    public EditHistoryBean(long id, float scale) {
        this(null, scale, 0);
        setId(id);
    }

    public EditHistoryBean(String key, float scale, long update_at) {
        this.key = key;
        this.scale = scale;
        this.update_at = update_at;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    /**
     * Returns null when the thumb directory is unavailable; otherwise the returned file may not
     * exist yet, so callers check it.
     */
    public static File getThumb(Context context, String key) {
        File thumb = StorageUtils.getFilesDirectory(context, "thumb");
        if (thumb == null) {
            return null;
        }
        return new File(thumb, key);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof String) {
            return obj.equals(this.key);
        }
        if (obj instanceof EditHistoryBean) {
            EditHistoryBean that = (EditHistoryBean) obj;
            // A positive id on the other record decides equality through the base equals.
            // Otherwise keys are compared, with a null key here counting as empty, so it then
            // matches only a record whose key is also empty.
            if (that.getId() > 0) {
                return super.equals(obj);
            }
            return (this.key == null ? "" : this.key).equals(that.getKey());
        }
        return super.equals(obj);
    }
}
