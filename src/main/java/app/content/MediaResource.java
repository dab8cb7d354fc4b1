/*
 * Serializable pair of a remote uri and a local path describing one media file; either part may be
 * null, and at least one must be non-empty for the resource to count as valid.
 */
package app.content;

import java.io.Serializable;

/**
 * 资源
 */
public class MediaResource implements Serializable {

    /**
     * 文件地址
     */
    private String uri;
    /**
     * 本地路径
     */
    private String path;

    /**
     * @param uri  地址
     * @param path 本地路径
     */
    public MediaResource(String uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public MediaResource() {
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public boolean isValid() {
        // && binds tighter than ||, so this reads as (uri non-empty) or (path non-empty); for
        // example uri null and path "a" is valid.
        return uri != null && !uri.isEmpty() || path != null && !path.isEmpty();
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Null parts print as the text null, e.g. uri "a" with no path gives a_null.
        return uri + "_" + path;
    }
}
