/*
 * Feed entry holding a thumbnail, the tid, uid and sid numbers, a name, an avatar, a title and a
 * subtitle, and a two-level string map of params. Every field is set through plain setters, and
 * isValid looks at tid alone.
 */
package cn.quavatro.xinyu.module.bean.poster;

import cn.quavatro.base.bean.common.BaseBean;

import java.util.HashMap;

public class PosterFeedBean extends BaseBean {

    /**
     * Pins the Java serialization identity of this bean.
     */
    private static final long serialVersionUID = 4335991070853421348L;
    private String thumb;
    private long tid;
    private long uid;
    private String name;
    private String avatar;
    private String title;
    private String subtitle;
    private long sid;
    /**
     * Each outer key maps to its own string-to-string map, so reading one value takes two keys,
     * and a null can come back at either level.
     */
    private HashMap<String, HashMap<String, String>> params;
    public String getAvatar() {
        return avatar;
    }
    public String getName() {
        return name;
    }
    public HashMap<String, HashMap<String, String>> getParams() {
        return params;
    }
    public long getSid() {
        return sid;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getThumb() {
        return thumb;
    }
    public long getTid() {
        return tid;
    }
    public String getTitle() {
        return title;
    }
    public long getUid() {
        return uid;
    }

    @Override
    public boolean isValid() {
        // A tid of 0 or less, including the default of an unset field, makes the entry invalid
        // whatever the other fields hold.
        return tid > 0;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(HashMap<String, HashMap<String, String>> params) {
        this.params = params;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
