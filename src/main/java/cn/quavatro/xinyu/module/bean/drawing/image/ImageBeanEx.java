package cn.quavatro.xinyu.module.bean.drawing.image;

import com.google.gson.annotations.SerializedName;

import cn.quavatro.core.bean.common.ImageBean;

/**
 * A picture with a small thumb for lists, such as the pictures that go with a text.
 */
public class ImageBeanEx extends ImageBean {

    private static final long serialVersionUID = 6620180454337181735L;

    @SerializedName("thumb")
    private String thumb;

    public ImageBeanEx() {
    }

    public ImageBeanEx(String url, String thumb, int w, int h) {
        super(url, w, h);
        this.thumb = thumb;
    }

    /**
     * The thumb, or the picture itself when there is none.
     */
    public String getThumb() {
        return thumb != null ? thumb : getUrl();
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
