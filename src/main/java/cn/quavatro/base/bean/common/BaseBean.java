package cn.quavatro.base.bean.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of every list and server model. Models are kept in adapters and saved state, so they are
 * Serializable.
 */
public class BaseBean implements Serializable {

    /**
     * Id of the model, 0 when it has none. Subclasses that read their own "id" (and "i") key from
     * the server declare a field of their own, so this one is read from "_id": Gson allows each key
     * only once along a class's hierarchy.
     */
    @SerializedName("_id")
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Whether the model holds enough data to be shown. Subclasses narrow this.
     */
    public boolean isValid() {
        return true;
    }
}
