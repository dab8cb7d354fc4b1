/*
 * Extends the element record with an md5, an update time, a type string, data and param. It gives
 * each poster an identity made of type and id, and both equals and key() build on getType, which
 * defaults an unset type to tid.
 */
package cn.quavatro.xinyu.module.bean;

import com.google.gson.annotations.SerializedName;

public class PosterBean extends ElementBean {

	@SerializedName("m")
	private String md5;

	@SerializedName("u")
	private long update_at;

	@SerializedName("t")
	private String type;

	private String data;

	private long param;

	public PosterBean() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A poster with an id below 1 never equals another instance, so unsaved posters stay
		// distinct.
		if (null == o || this.getClass() != o.getClass() || getId() < 1) {
			return false;
		}

		PosterBean posterBean = (PosterBean) o;

		// did and udid count as one type, so a did poster with id 5 equals a udid poster with id
		// 5; key() does not merge them.
		String type = "did".equals(getType()) ? "udid" : getType();
		String otherType = "did".equals(posterBean.getType()) ? "udid" : posterBean.getType();

		return type.equals(otherType)
		&& getId() == posterBean.getId();
	}

	public String getData() {
		return data;
	}

	public String getMd5() {
		return md5;
	}

	public long getParam() {
		return param;
	}

	/**
	 * Writes tid into the field when it is unset, so getType never returns null or empty and later
	 * reads also see tid.
	 */
	public String getType() {
		if (type == null || type.isEmpty()) {
			type = "tid";
		}
		return type;
	}


	public long getUpdate_at() {
		return update_at;
	}

	/**
	 * A poster with no type and id 42 gives tid:42.
	 */
	public String key() {
		return getType() + ":" + getId();
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setParam(long param) {
		this.param = param;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}

	@Override
	public String toString() {
		// Only update_at is printed.
		return "PosterBean{" +
		", update_at=" + update_at +
		'}';
	}

	public PosterBean(String type) {
		this.type = type;
	}
}
