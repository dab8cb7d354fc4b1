package cn.quavatro.imagepicker.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片媒体文件信息: one image or video of the device's media store. Two items are the same
 * media when their paths are equal, which is how the selection lists find them.
 */
public class MediaItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;//文件名
    private final String path;//文件路径或内容 uri
    private final String type;//mime 类型
    private final int width;
    private final int height;
    private final long size;//字节数
    private final long duration;//视频时长(毫秒)
    private final long date;//添加时间

    public MediaItemEntity(String name, String path, String type, int width, int height, long size,
                           long duration, long date) {
        this.name = name;
        this.path = path;
        this.type = type == null ? "" : type;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The mime type, never null.
     */
    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItemEntity && TextUtils.equals(path, ((MediaItemEntity) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
