/*
 * Holds four values for one choice entry, an int text, a float rate, an int color and a String
 * param, which are read and written through plain accessors or set together by the four-argument
 * constructor.
 */
package cn.quavatro.xinyu.module.bean.common;

import cn.quavatro.base.bean.common.BaseBean;

public class ChooseSizeBean extends BaseBean {
	private int text;
	private float rate;
	private int color;
	private String param;


	/**
	 * Leaves every field at its default: 0, 0f and null.
	 */
	public ChooseSizeBean() {
	}

	public int getColor() {
		return this.color;
	}

	public String getParam() {
		return this.param;
	}

	public float getRate() {
		return this.rate;
	}

	public int getText() {
		return this.text;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setText(int text) {
		this.text = text;
	}

	public ChooseSizeBean(int text, float rate, int color, String param) {
		this.text = text;
		this.rate = rate;
		this.color = color;
		this.param = param;
	}
}
