package cn.quavatro.base.module.update.bean;

import java.io.Serializable;

/**
 * A version offered by the update check: its version code and name, the change notes, the
 * package url, and flag: 0 no prompt, 1 prompt that can be skipped, 2 prompt, 3 forced update.
 */
public class UpdateVerBean implements Serializable {

    private long ver;
    private String vername;
    private String desc;
    private String url;
    private int flag;

    public long getVer() {
        return ver;
    }

    public String getVername() {
        return vername;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
