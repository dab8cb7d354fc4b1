package cn.quavatro.core.bean.core;

import java.io.Serializable;

/**
 * What the storage service answers for a stored file: its id there and the address it is served
 * from.
 */
public class StoreDataResult implements Serializable {

    public long id;
    public String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
