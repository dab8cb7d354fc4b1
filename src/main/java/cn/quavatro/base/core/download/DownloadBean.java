/*
 * Describes one download as a type, URL, description and target directory, and is serializable so
 * it can be passed or stored whole. getDir fills in a standard public directory name from the type
 * when none was set, and keeps it in the field.
 */
package cn.quavatro.base.core.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Serializable;

public class DownloadBean implements Serializable {

    /**
     * The type constants only steer getDir's choice of default directory here.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_FILE = 3;

    public static final int TYPE_IMAGE_CACHE = 4;

    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_VIDEO_CACHE = 6;

    /**
     * The type defaults to TYPE_FILE, so a bean built with no arguments falls back to the
     * downloads directory.
     */
    private int type = TYPE_FILE;
    private String url = null;
    private String desc = null;
    private String dir = null;

    public DownloadBean() { }

    public DownloadBean(int type, String url, String desc) {
        this.type = type;
        this.url = url;
        this.desc = desc;
    }

    public DownloadBean(int type, String url, String desc, String dir) {
        this.type = type;
        this.url = url;
        this.desc = desc;
        this.dir = dir;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the set directory, or picks a default one from the type.
     */
    public String getDir() {
        // An empty string counts as unset, the same as null.
        if(!TextUtils.isEmpty(dir)) return dir;
        // The chosen default is written back to dir, so changing the type afterwards keeps the old
        // directory. For example, TYPE_VIDEO_CACHE gives DIRECTORY_MOVIES, and an unknown type
        // such as 7 gives DIRECTORY_DOWNLOADS.
        if(TYPE_APK == type) dir = Environment.DIRECTORY_DOWNLOADS;
        else if(TYPE_IMAGE_CACHE == type || TYPE_IMAGE == type) dir = Environment.DIRECTORY_PICTURES;
        else if(TYPE_VIDEO_CACHE == type || TYPE_VIDEO == type) dir = Environment.DIRECTORY_MOVIES;
        else dir = Environment.DIRECTORY_DOWNLOADS;
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
