/*
 * Extends the app poster entry with its category id, name and update time, plus a title.
 */
package cn.quavatro.xinyu.module.bean.app;

import com.google.gson.annotations.SerializedName;

public class PosterInfoBean extends PosterBean {

	@SerializedName("cid")
	private long cid;

	@SerializedName("cn")
	private String cate_name;

	@SerializedName("cu")
	private long cate_update_at;


	/**
	 * Key t is not taken by the parent, which uses c, d, m, r, tc, ic, f, v and u; reusing one of
	 * those would make Gson reject the class for duplicate field names.
	 */
	@SerializedName("t")
	private String title;

	public String getCate_name() {
		return cate_name;
	}

	public long getCate_update_at() {
		return cate_update_at;
	}

	public long getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public void setCate_update_at(long cate_update_at) {
		this.cate_update_at = cate_update_at;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
