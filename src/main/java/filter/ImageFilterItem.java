package filter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One filter of an image element: the filter's key ("blur", "grayscale", "sepia", "haze") and its
 * intensity in percent.
 */
public class ImageFilterItem implements Serializable {

    private static final long serialVersionUID = 3021876344092146871L;

    @SerializedName("k")
    public String key;
    @SerializedName("i")
    public int intensity;

    public ImageFilterItem(String key, int intensity) {
        this.key = key;
        this.intensity = intensity;
    }
}
