/*
 * Describes a poster size preset: width, height, text and icon amounts, a color and a type.
 */
package cn.quavatro.xinyu.module.bean.app;

import java.io.Serializable;

public class PosterSizeBean implements Serializable {

	private int text;
	private int w;
	private int h;
	private int icon;
	private int color;
	private String type;

	/**
	 * color is not set here and stays 0 until setColor is called.
	 */
	public PosterSizeBean(int text, int w, int h, int icon, String type) {
		this.text = text;
		this.w = w;
		this.h = h;
		this.icon = icon;
		this.type = type;
	}

	public PosterSizeBean() {
	}

	public int getColor() {
		return color;
	}

	public int getH() {
		return h;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Divides width by height in float: 1080 by 1920 gives 0.5625, and an h of 0 yields Infinity
	 * or NaN rather than an exception.
	 */
	public float getRate() {
		return w * 1.0f / h;
	}

	public int getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public int getW() {
		return w;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setH(int h) {
		this.h = h;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setText(int text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setW(int w) {
		this.w = w;
	}
}
