package media;

/**
 * A titled header row among the media items of a picker list.
 */
public class MediaHeader {

    private final String title;

    public MediaHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
