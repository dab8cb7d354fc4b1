package wenan;

/**
 * One topic tab of the copywriting page, read with Gson from the "app_wenan" config: its name,
 * the data url of its list, the language it is for, its rank in the tab order and whether it
 * opens first.
 */
public class WenanItem {
    private String name;
    private String url;
    private int lang;
    private int rank;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getLang() {
        return lang;
    }

    public int getRank() {
        return rank;
    }

    public boolean isSelected() {
        return selected;
    }
}
