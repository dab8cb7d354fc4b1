package cn.quavatro.base.bean.common;

import java.io.Serializable;

/**
 * Base of every list and server model. Models are kept in adapters and saved state, so they are
 * Serializable.
 */
public class BaseBean implements Serializable {

    /**
     * Whether the model holds enough data to be shown. Subclasses narrow this.
     */
    public boolean isValid() {
        return true;
    }
}
