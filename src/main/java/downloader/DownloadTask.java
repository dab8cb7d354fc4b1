package downloader;

import java.io.Serializable;

/**
 * One file for DownloadService to fetch. type: 1 app package (installed when done), 2 image,
 * 3 other file, 5 video; images, videos and files are copied into the public folders when insert
 * is true. dir is the folder under the app's storage, empty for the downloads folder.
 */
public class DownloadTask implements Serializable {

    private final int type;
    private final String url;
    private final String title;
    private String dir;
    private boolean insert = true;

    public DownloadTask(int type, String url) {
        this(type, url, null);
    }

    public DownloadTask(int type, String url, String title) {
        this.type = type;
        this.url = url;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDir() {
        return dir;
    }

    public DownloadTask setDir(String dir) {
        this.dir = dir;
        return this;
    }

    public boolean isInsert() {
        return insert;
    }

    public DownloadTask setInsert(boolean insert) {
        this.insert = insert;
        return this;
    }
}
