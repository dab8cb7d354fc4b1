package cn.quavatro.xinyu.module.bean.favorite;

import java.io.Serializable;

/**
 * 收藏夹: a row of the local favorites_folder table. Id 0 is the default bucket; a status of 1
 * marks the bucket as on (the edit dialog's switch).
 */
public class FavorBucketBean implements Serializable {
    private long id;
    private String name;
    private int status;
    private int type;

    public FavorBucketBean(long id, String name, int status, int type) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isStatus() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }
}
