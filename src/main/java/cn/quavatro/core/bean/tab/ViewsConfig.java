package cn.quavatro.core.bean.tab;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The server's settings for the app's views (tabs and their pages), kept by CacheManager under
 * the "common" configs.
 */
public class ViewsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> views;

    public HashMap<String, String> getViews() {
        if (views == null) {
            views = new HashMap<>();
        }
        return views;
    }

    public void setViews(HashMap<String, String> views) {
        this.views = views;
    }
}
