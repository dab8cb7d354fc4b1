/*
 * Wraps one Serializable payload with a param string and two long values, each mapped to a short
 * JSON key through Gson's SerializedName. The bound on T keeps the whole wrapper Serializable.
 */
package cn.quavatro.xinyu.module.bean.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataWrap<T extends Serializable> implements Serializable {

	/**
	 * Gson reads and writes these fields under the keys d, c, v and at, so a field can be renamed
	 * freely, but changing a key breaks existing JSON.
	 */
	@SerializedName("d")
	private T data;
	@SerializedName("c")
	private String param;
	@SerializedName("v")
	private long version;
	@SerializedName("at")
	private long at;


	public DataWrap() {
	}

	public long getAt() {
		return this.at;
	}

	public T getData() {
		return this.data;
	}

	public String getParam() {
		return this.param;
	}

	public long getVersion() {
		return this.version;
	}

	public void setAt(long at) {
		this.at = at;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public DataWrap(T data, String param, long version, long at) {
		this.data = data;
		this.param = param;
		this.version = version;
		this.at = at;
	}
}
