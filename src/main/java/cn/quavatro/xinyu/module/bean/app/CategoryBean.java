/*
 * Holds a category's name, cover and update time under one-letter JSON keys, with its id and
 * validity coming from BaseBean; the accessors only read and write fields.
 */
package cn.quavatro.xinyu.module.bean.app;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

public class CategoryBean extends BaseBean {
	private static final long serialVersionUID = 356659855107113566L;

	@SerializedName("n")
	private String name;

	@SerializedName("c")
	private String cover;

	@SerializedName("u")
	private long update_at;

	public String getCover() {
		return cover;
	}

	public String getName() {
		return name;
	}

	public long getUpdate_at() {
		return update_at;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}
}
