package app.model.media;

/**
 * An image of the media store: the entry's fields plus its pixel size.
 */
public class Image extends MediaEntity {

    public int width;
    public int height;

    public Image(long id, String name, String uri, String mime, long size, long time, int width, int height) {
        super(id, name, uri, mime, size, time);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
