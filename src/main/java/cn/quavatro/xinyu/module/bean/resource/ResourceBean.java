package cn.quavatro.xinyu.module.bean.resource;

import com.google.gson.annotations.SerializedName;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;

/**
 * One resource of the editor (image, SVG, font, mask, texture, layer): its id, its file address,
 * its md5 and whether it is for members only or free. Stored through Gson under short keys, in the
 * server's lists and in the local history and spaces tables.
 */
public class ResourceBean extends BaseBean {

    private static final long serialVersionUID = -2093781162349853120L;

    @SerializedName("id")
    private long id;
    @SerializedName("u")
    private String uri;
    @SerializedName("md5")
    private String md5;
    @SerializedName("v")
    private boolean vip;
    @SerializedName("f")
    private boolean free;

    /**
     * A resource for a local file: a mask when masking, otherwise an image.
     */
    public static ResourceBean create(String uri, boolean masking) {
        ResourceBean bean = masking ? new ResourceMaskingBean() : new ResourceImageBean();
        bean.setUri(uri);
        return bean;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Address of the picture shown in lists; the resource itself unless a subclass has a thumb.
     */
    public String getPreviewUri() {
        return uri;
    }

    /**
     * Address of the file that is put into the drawing.
     */
    public String getResourceUri() {
        return uri;
    }

    /**
     * Key by which a list marks the resource in use.
     */
    public String getSelectKey() {
        return getResourceUri();
    }

    public boolean isSelect() {
        return false;
    }

    public void setSelect(boolean select) {
    }

    @Override
    public boolean isValid() {
        return getResourceUri() != null && !getResourceUri().isEmpty();
    }
}
