/*
 * Pairs a feed bean with a Design payload, its id and its type string, each mapped to a JSON key
 * by Gson. Lookups through the feed return 0 or null when no feed is set, and validity needs a
 * feed with params plus a payload.
 */
package cn.quavatro.xinyu.module.bean.common;

import cn.quavatro.xinyu.module.bean.HeartyBean;

import com.google.gson.annotations.SerializedName;

import app.drawing.design.Design;

import java.io.Serializable;
import java.util.HashMap;

public class HeartyCardBean implements Serializable {
	private static final long serialVersionUID = 3470310478357189286L;

	@SerializedName("feed")
	private HeartyBean feed;
	@SerializedName("did")
	private long data_id;
	@SerializedName("data")
	private Design data;
	@SerializedName("dt")
	private String data_type;

	public HeartyCardBean(HeartyBean feed) {
		this.feed = feed;
	}

	public Design getData() {
		return this.data;
	}

	public long getData_id() {
		return this.data_id;
	}

	/**
	 * When the type is null or empty, stores "tid" into the field, so the first read changes the
	 * bean and every later read returns that default.
	 */
	public String getData_type() {
		if (this.data_type == null || this.data_type.isEmpty()) {
			this.data_type = "tid";
		}
		return this.data_type;
	}

	public HeartyBean getFeed() {
		return this.feed;
	}

	public long getFeedSubjectId() {
		if (this.feed != null) {
			return this.feed.getSid();
		}
		return 0;
	}

	public HashMap getParams() {
		if (this.feed != null) {
			return this.feed.getParams();
		}
		return null;
	}

	/**
	 * Reads params from the feed directly, with the same result as this class's getParams.
	 */
	public boolean isValid() {
		return (this.feed == null || this.feed.getParams() == null || this.data == null) ? false : true;
	}

	public void setData(Design data, String data_type, long data_id) {
		this.data = data;
		this.data_id = data_id;
		this.data_type = data_type;
	}

	public void setData_id(long data_id) {
		this.data_id = data_id;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public void setFeed(HeartyBean feed) {
		this.feed = feed;
	}

	public void setData(Design data) {
		this.data = data;
	}
}
