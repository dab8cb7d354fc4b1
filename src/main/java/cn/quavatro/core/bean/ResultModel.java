package cn.quavatro.core.bean;

import java.io.Serializable;

/**
 * Envelope of every server answer: code 0 means success, msg carries the server's text and data
 * the payload.
 */
public class ResultModel<T> implements Serializable {

    public int code = -1;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
