package app.material;

import java.io.Serializable;

/**
 * A resource picked for the drawing, handed back from the resource picker in the "data" extra.
 * Its type says what it becomes: 1 an image layer, 2 and 3 a shape, 4 an element fetched by id or
 * uri. The icon stands in when there is no uri.
 */
public class Material implements Serializable {

    private static final long serialVersionUID = 2860316431723520931L;

    public long id;
    public int type;
    public String uri;
    public String icon;
    public boolean vip;
    public boolean free;

    public Material(long id, int type, String uri, String icon, boolean vip, boolean free) {
        this.id = id;
        this.type = type;
        this.uri = uri;
        this.icon = icon;
        this.vip = vip;
        this.free = free;
    }

    /**
     * An image (type 1) picked from the album or the gallery, free to use.
     */
    public static Material createImageResource(String uri) {
        return new Material(0, 1, uri, null, false, true);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFree() {
        return free;
    }
}
