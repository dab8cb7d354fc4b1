package category;

import java.io.Serializable;

/**
 * One resource category tab read from the remote config (masks, stickers, backgrounds): its title,
 * the data path and category ids it loads, "full" for a single page without loading more, and an
 * optional favicon whose width-to-height ratio is given in percent.
 */
public class MaskingCategory implements Serializable {

    private static final long serialVersionUID = -4217630972315084719L;

    public String name;
    public String type;
    public String path;
    public int[] cids;
    public String favicon;
    // No ratio in the config means a square favicon.
    public float favicon_ratio = -1;

    public MaskingCategory() {
    }
}
