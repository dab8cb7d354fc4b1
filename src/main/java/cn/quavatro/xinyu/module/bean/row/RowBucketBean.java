/*
 * Serializable row that holds a title, a list of wrapped resources, and a float ratio; subclasses
 * only fix the payload type.
 */
package cn.quavatro.xinyu.module.bean.row;

import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;

import java.io.Serializable;
import java.util.ArrayList;

public class RowBucketBean<T> implements Serializable {
    private String title;
    /**
     * The list is stored as passed rather than copied, so later changes the caller makes to it
     * show up here.
     */
    private ArrayList<ResourceWrapBean<T>> datas;
    /**
     * Neither constructor sets this, so it stays 0 until setRatio is called.
     */
    private float ratio;

    public RowBucketBean(){

    }

    public RowBucketBean(String title, ArrayList<ResourceWrapBean<T>> datas){
        this.title = title;
        this.datas = datas;
    }

    public ArrayList<ResourceWrapBean<T>> getDatas() {
        return datas;
    }

    public float getRatio() {
        return ratio;
    }

    public String getTitle() {
        return title;
    }

    /**
     * False for a null or empty list; true once there is at least one entry, even if that entry's
     * data is null.
     */
    public boolean isValid() {
        return datas != null && datas.size() > 0;
    }

    public void setDatas(ArrayList<ResourceWrapBean<T>> datas) {
        this.datas = datas;
    }

    /**
     * Returns this for chaining, but as a raw RowBucketBean, so a chained call loses the generic
     * type.
     */
    public RowBucketBean setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public RowBucketBean setTitle(String title) {
        this.title = title;
        return this;
    }
}
