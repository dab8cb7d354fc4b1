/*
 * Carries one text entry with its attached images. The content and images fields are filled by
 * Gson under the keys named in their SerializedName annotations. The favor and processed flags
 * carry no annotation and start false. Accessors hand the list itself in and out.
 */
package cn.quavatro.xinyu.module.bean.wenan;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WenanBean extends BaseBean {
    @SerializedName(value = "content")
    private String content;

    @SerializedName(value = "images")
    private ArrayList<ImageBeanEx> images;

    private boolean favor;
    private boolean processed;

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored list, null if none was set.
     */
    public ArrayList<ImageBeanEx> getImages() {
        return images;
    }

    public boolean isFavor() {
        return favor;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public void setImages(ArrayList<ImageBeanEx> images) {
        this.images = images;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
