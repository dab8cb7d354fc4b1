/*
 * Content wrapping one file resource, valid only when that resource exists and has a non-empty uri
 * or path; the inherited title is never checked.
 */
package app.content;

/**
 * 文件内容
 */
public class FileContent extends BaseContent {

    MediaResource file;

    public FileContent(String path, String uri) {
        file = new MediaResource(uri, path);
    }

    public FileContent() {
    }

    public MediaResource getFile() {
        return file;
    }

    @Override
    public boolean isValid() {
        return file != null && file.isValid();
    }

    public void setFile(MediaResource file) {
        this.file = file;
    }
}
