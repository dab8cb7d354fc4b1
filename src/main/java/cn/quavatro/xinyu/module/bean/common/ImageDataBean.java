/*
 * Holds an image URL and an int ratio; the bean is valid only when the URL is non-null and
 * non-empty, whatever the ratio.
 */
package cn.quavatro.xinyu.module.bean.common;

import cn.quavatro.base.bean.common.BaseBean;

public class ImageDataBean extends BaseBean {
	private int ratio;
	private String url;


	public int getRatio() {
		return this.ratio;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isValid() {
		return (this.url == null || this.url.isEmpty()) ? false : true;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
