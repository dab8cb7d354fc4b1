package cn.quavatro.core.component.media.ed.bean;

import java.io.Serializable;
import java.util.List;

import cn.quavatro.core.bean.common.ImageBean;

/**
 * One feed ad of the app's own ad server (app/media/feeds). Type 1 and below is shown as a single
 * image, above as a group. An app item (isApp) opens its params as a deep link when it can and
 * downloads from its url otherwise; any other item opens its url.
 */
public class NativeMediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private String title;
    private String url;
    private String params;
    private boolean app;
    private List<ImageBean> images;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public boolean isApp() {
        return app;
    }

    public List<ImageBean> getImages() {
        return images;
    }
}
