package vision.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the image recognition service answers for one image: the url of the processed image (a
 * cut-out, for segmentation). Local steps replace it with the uri of their own copy.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
