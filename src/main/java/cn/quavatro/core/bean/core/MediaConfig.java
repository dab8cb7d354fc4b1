package cn.quavatro.core.bean.core;

import java.io.Serializable;

/**
 * The ad media configuration the server hands out, kept by CacheManager under the "common"
 * configs beside {@link ParamsConfig}; clearing the cache invalidates it.
 */
public class MediaConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
