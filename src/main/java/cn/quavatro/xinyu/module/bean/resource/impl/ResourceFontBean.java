/*
 * Font resource entry filled by Gson from short keys, which a selection list can also mark as
 * chosen. The key string carries most of the meaning: it is the resource URI and the selection
 * identity, and it is the preview unless it contains a colon. The select field has no short key
 * and holds UI state changed through setSelect.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import com.google.gson.annotations.SerializedName;

import selection.SelectableItem;

public class ResourceFontBean extends ResourceBean implements SelectableItem {

    private static final long serialVersionUID = -7184193539896564519L;

    @SerializedName("n")
    private String name;

    @SerializedName("pi")
    private int plid;

    @SerializedName("ci")
    private int cid;

    @SerializedName("i")
    private int sort;

    @SerializedName("k")
    private String key;

    private boolean select;

    public int getCid() {
        return cid;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getPlid() {
        return plid;
    }

    @Override
    public String getPreviewUri() {
        // Keys containing ':' have no preview
        return key != null && !key.contains(":") ? key : null;
    }

    @Override
    public String getResourceUri() {
        return key;
    }

    @Override
    public String getSelectKey() {
        // A null key maps to the empty string so selection comparisons never see null; as a
        // result, every font with a null key shares the same selection key.
        return key == null ? "" : key;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public boolean isSelect() {
        return select;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlid(int plid) {
        this.plid = plid;
    }

    @Override
    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
