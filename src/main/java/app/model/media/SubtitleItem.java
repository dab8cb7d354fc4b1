package app.model.media;

/**
 * A section title among the media in a picker grid, shown across the full row.
 */
public class SubtitleItem {

    private final CharSequence title;

    public SubtitleItem(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
