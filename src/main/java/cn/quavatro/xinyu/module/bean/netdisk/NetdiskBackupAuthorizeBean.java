package cn.quavatro.xinyu.module.bean.netdisk;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * The authorisation of the netdisk used for backups: the bound netdisk's id, its type (1 is Baidu
 * Pan) and the access_token its requests are signed with.
 */
public class NetdiskBackupAuthorizeBean extends BaseBean {

    private long id;
    private int type;
    private String access_token;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getAccess_token() {
        return access_token;
    }
}
