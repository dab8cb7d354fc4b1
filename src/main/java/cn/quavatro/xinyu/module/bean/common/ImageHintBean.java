/*
 * Extends HintBean with an icon string and an int ratio, and inherits HintBean.isValid, so only
 * cmd or param decide validity, never the icon.
 */
package cn.quavatro.xinyu.module.bean.common;

public class ImageHintBean extends HintBean {
	private String icon;
	private int ratio;


	public ImageHintBean() {
	}

	public String getIcon() {
		return this.icon;
	}

	public int getRatio() {
		return this.ratio;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public ImageHintBean(String icon, int ratio) {
		this.icon = icon;
		this.ratio = ratio;
	}
}
