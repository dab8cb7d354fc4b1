/*
 * Holds an element record parsed with Gson, with cover, ratio, free and vip flags under one-letter
 * JSON keys. The accessors only read and write these fields.
 */
package cn.quavatro.xinyu.module.bean;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

public class ElementBean extends BaseBean {

	/**
	 * These short keys must match the JSON exactly, because Gson leaves a field at its default
	 * when its key is absent.
	 */
	@SerializedName("c")
	private String cover;

	@SerializedName("r")
	private int ratio;

	@SerializedName("f")
	private boolean free;

	@SerializedName("v")
	private boolean vip;

	public String getCover() {
		return cover;
	}

	public int getRatio() {
		return ratio;
	}

	public boolean isFree() {
		return free;
	}

	public boolean isVip() {
		return vip;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

}
