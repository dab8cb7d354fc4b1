/*
 * Generic Gson-serializable wrapper that stores any payload under key "d" alongside two flags read
 * from "v" and "f". Both flags stay false when they are missing from the JSON or when the object
 * is built with the no-argument or data-only constructor.
 */
package cn.quavatro.xinyu.module.bean.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceWrapBean<T> implements Serializable {

    @SerializedName("v")
    private boolean vip;

    @SerializedName("f")
    private boolean free;

    @SerializedName("d")
    private T data;

    public ResourceWrapBean(){

    }

    public ResourceWrapBean(T data) {
        this.data = data;
    }

    /**
     * The arguments come in the order vip, free, data, and nothing checks the flags against the
     * payload.
     */
    public ResourceWrapBean(boolean vip, boolean free, T data) {
        this.vip = vip;
        this.free = free;
        this.data = data;
    }


    public T getData() {
        return data;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
