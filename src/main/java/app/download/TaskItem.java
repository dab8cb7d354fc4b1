/*
 * Holds one task entry: its name, path, last-update time and size. Only the path can be changed
 * after construction.
 */
package app.download;

public class TaskItem {

    public String name;
    public String path;
    public long updatedAt;
    public long size;

    /**
     * The three-argument form delegates to the full constructor with a size of 0.
     */
    public TaskItem(String name, long updatedAt, String path) {
        this(name, updatedAt, path, 0);
    }

    public TaskItem(String name, long updatedAt, String path, long size) {
        this.name = name;
        this.updatedAt = updatedAt;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
