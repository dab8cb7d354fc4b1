/*
 * Shape resource entry that Gson fills from key "s" for the shape string and key "n" for a display
 * name. The shape string is both the preview and the resource URI, so setShape changes both
 * results at once.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import com.google.gson.annotations.SerializedName;

public class ResourceCommonShapeBean extends ResourceBean {

    private static final long serialVersionUID = -1068929990143008453L;

    @SerializedName("s")
    private String shape;

    @SerializedName("n")
    private String name;

    /**
     * No no-argument constructor is declared here, so code that builds one directly must pass both
     * the shape and the name.
     */
    public ResourceCommonShapeBean(String shape, String name){
        this.shape = shape;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShape() {
        return shape;
    }

    @Override
    public String getPreviewUri() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    @Override
    public String getResourceUri() {
        return shape;
    }
}
