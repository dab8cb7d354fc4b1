package cn.quavatro.xinyu.module.bean.netdisk;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * The netdisk bound for backups: its account name and avatar, the used and total space in bytes,
 * and status 1 when automatic backup is on.
 */
public class NetdiskBackupInfoBean extends BaseBean {

    private long id;
    private String name;
    private String avatar;
    private long used;
    private long total;
    private int status;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Valid once the server has given the netdisk an id.
     */
    @Override
    public boolean isValid() {
        return id > 0;
    }
}
