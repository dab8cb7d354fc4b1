/*
 * Poster info carrying its content as a string and an update time. It is valid only when the
 * inherited check passes and the content is non-empty.
 */
package cn.quavatro.xinyu.module.bean.poster;

import com.google.gson.annotations.SerializedName;

public class PosterDataBean extends PosterInfoBean {
    /**
     * 数据内容
     */
    @SerializedName("data")
    private String data;
    /**
     * 更新时间
     */
    private long update_at;
    /**
     * 默认构造函数
     */
    public PosterDataBean() {
        super();
    }

    public PosterDataBean(long id, String type, String md5) {
        super(id, type, md5);
    }
    public PosterDataBean(long id, String type, String md5,String data,long update_at) {
        super(id, type, md5);
        this.data = data;
        this.update_at = update_at;
    }

    /**
     * Copies id, type and md5 only from a non-null, valid info; data and update_at stay unset, so
     * the result fails isValid until setData supplies content.
     */
    public PosterDataBean(PosterInfoBean info) {
        super();
        if (info != null && info.isValid()) {
            this.setId(info.getId());
            this.setType(info.getType());
            this.setMd5(info.getMd5());
        }
    }

    /**
     * 返回数据内容
     *
     * @return 数据内容
     */
    public String getData() {
        return data;
    }

    public long getUpdate_at() {
        return update_at;
    }

    @Override
    public boolean isValid() {
        // An empty content string fails this check just as null does.
        return super.isValid() && data != null && data.length() > 0;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }
}
