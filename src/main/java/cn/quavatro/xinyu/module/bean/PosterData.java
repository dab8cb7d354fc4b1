/*
 * Bundles a design with the md5 and source it came from, serialized under one-letter keys. The
 * no-argument methods read fields, and each one-argument form sets a field and returns this for
 * chaining.
 */
package cn.quavatro.xinyu.module.bean;

import com.google.gson.annotations.SerializedName;

import app.drawing.design.Design;

import java.io.Serializable;

public class PosterData implements Serializable {

	private static final long serialVersionUID = 1629888575272819259L;

	@SerializedName("m")
	private String md5;

	@SerializedName("d")
	private Design data;

	@SerializedName("s")
	private PosterSource source;

	public PosterData() {
	}

	public Design data() {
		return data;
	}

	public String md5() {
		return md5;
	}

	public PosterSource source() {
		return source;
	}

	public PosterData(PosterSource source, String md5, Design data) {
		this.source = source;
		this.md5 = md5;
		this.data = data;
	}

	/**
	 * For example, new PosterData().source(s).md5(m).data(d) reaches the same state as the
	 * three-argument constructor.
	 */
	public PosterData data(Design data) {
		this.data = data;
		return this;
	}

	public PosterData md5(String md5) {
		this.md5 = md5;
		return this;
	}

	public PosterData source(PosterSource source) {
		this.source = source;
		return this;
	}
}
