package app.model.media;

/**
 * A video of the media store: the entry's fields plus its frame size and its length in
 * milliseconds.
 */
public class Video extends MediaEntity {

    public int width;
    public int height;
    public long duration;

    public Video(long id, String name, String uri, String mime, long size, long time, int width, int height, long duration) {
        super(id, name, uri, mime, size, time);
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }
}
