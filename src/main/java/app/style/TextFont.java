package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Font of a text element: the key it is looked up by and the file it is loaded from.
 */
public class TextFont implements Serializable {

    private static final long serialVersionUID = 8031552210453390717L;

    @SerializedName("k")
    private String key;
    @SerializedName("n")
    private String name;
    @SerializedName("u")
    private String uri;

    public TextFont() {
    }

    public TextFont(String key, String name, String uri) {
        this.key = key;
        this.name = name;
        this.uri = uri;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public boolean isValid() {
        return key != null && !key.isEmpty();
    }
}
