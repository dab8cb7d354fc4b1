/*
 * Maps a poster list entry from JSON: cover, design data, md5, ratio, text and icon counts, free
 * and vip flags and update time, all under short keys. Its id comes from BaseBean, and key()
 * formats it as id:<id>. PosterSource.source_by_poster reads vip, free, md5 and ratio from it, and
 * the subclasses add category details or a works id.
 */
package cn.quavatro.xinyu.module.bean.app;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

public class PosterBean extends BaseBean {

	@SerializedName("c")
	private String cover;

	@SerializedName("d")
	private String data;

	@SerializedName("m")
	private String md5;

	@SerializedName("r")
	private int ratio;

	@SerializedName("tc")
	private int text_count;

	@SerializedName("ic")
	private int icon_count;

	@SerializedName("f")
	private boolean free;

	@SerializedName("v")
	private boolean vip;

	@SerializedName("u")
	private long update_at;

	public String getCover() {
		return cover;
	}

	public String getData() {
		return data;
	}

	public int getIcon_count() {
		return icon_count;
	}

	public String getMd5() {
		return md5;
	}

	public int getRatio() {
		return ratio;
	}

	public int getText_count() {
		return text_count;
	}

	public long getUpdate_at() {
		return update_at;
	}

	public boolean isFree() {
		return free;
	}

	public boolean isVip() {
		return vip;
	}

	/**
	 * Uses no type, so id 42 gives id:42 for every subclass; for PosterWorksBean this is the
	 * BaseBean id, not works_id.
	 */
	public String key() {
		return "id:" + getId();
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setIcon_count(int icon_count) {
		this.icon_count = icon_count;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setText_count(int text_count) {
		this.text_count = text_count;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

}
