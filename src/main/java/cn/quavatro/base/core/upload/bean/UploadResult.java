package cn.quavatro.base.core.upload.bean;

import java.io.Serializable;

/**
 * One uploaded file: the address it is served from, its key in the storage and the local path it
 * was read from.
 */
public class UploadResult implements Serializable {

    private final String url;
    private final String key;
    private final String path;

    public UploadResult(String url, String key, String path) {
        this.url = url;
        this.key = key;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }
}
