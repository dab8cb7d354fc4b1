package cn.quavatro.xinyu.module.bean;

import java.io.Serializable;

/**
 * A config the server hands out with its version; the version is sent back so the server can
 * tell whether a newer one exists.
 */
public class ConfigBean<T> implements Serializable {

    private long v;
    private T data;

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isValid() {
        return data != null;
    }
}
