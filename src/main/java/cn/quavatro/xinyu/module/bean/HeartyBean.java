/*
 * Carries a record with tid, uid and sid ids, title, subtitle, thumbnail, a key and nested string
 * parameters. Unlike the one-letter-keyed beans, its fields have no SerializedName, so Gson maps
 * them by their Java names.
 */
package cn.quavatro.xinyu.module.bean;

import cn.quavatro.base.bean.common.BaseBean;

import java.util.HashMap;

public class HeartyBean extends BaseBean {
	/**
	 * Fixed so that stored serialized instances keep matching the class; changing it makes older
	 * serialized data fail to load.
	 */
	private static final long serialVersionUID = -8902983519505426088L;

	private long tid;
	private String title;
	private String subtitle;
	private String thumb;
	/**
	 * Holds two levels of maps: each outer key leads to an inner map of string pairs, and it stays
	 * null when not supplied.
	 */
	private HashMap<String, HashMap<String, String>> params;
	private String key;
	private long uid;
	private long sid;

	public String getKey() {
		return key;
	}

	public HashMap<String, HashMap<String, String>> getParams() {
		return params;
	}

	public long getSid() {
		return sid;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getThumb() {
		return thumb;
	}

	public long getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public long getUid() {
		return uid;
	}

	/**
	 * Replaces the BaseBean check without calling it: a record is valid only with a positive tid,
	 * so a missing tid (default 0) is rejected.
	 */
	@Override
	public boolean isValid() {
		return tid > 0;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setParams(HashMap<String, HashMap<String, String>> params) {
		this.params = params;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
