/*
 * Groups posters into a titled, typed bucket parsed from JSON under short keys.
 */
package cn.quavatro.xinyu.module.bean.app;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PosterBucketBean extends BaseBean {

	@SerializedName("t")
	private String title;

	@SerializedName("tp")
	private String type;

	@SerializedName("u")
	private long update_at;

	/**
	 * Holds the bucket's whole poster list; it may be null when the key is absent.
	 */
	@SerializedName("d")
	private ArrayList<PosterBean> datas;

	public ArrayList<PosterBean> getDatas() {
		return datas;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public long getUpdate_at() {
		return update_at;
	}

	/**
	 * Adds to the BaseBean check: a bucket whose poster list is null or empty is invalid even when
	 * its id passes.
	 */
	@Override
	public boolean isValid() {
		return super.isValid() && datas != null && datas.size() > 0;
	}

	public void setDatas(ArrayList<PosterBean> datas) {
		this.datas = datas;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}
}
