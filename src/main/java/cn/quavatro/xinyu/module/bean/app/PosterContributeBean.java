/*
 * Holds a contribution's cid, design data, thumbnail and ratio. Unlike the other app beans, its
 * fields carry no short JSON keys.
 */
package cn.quavatro.xinyu.module.bean.app;

import cn.quavatro.base.bean.common.BaseBean;

public class PosterContributeBean extends BaseBean {

	private long cid;

	private String data;

	private String thumb;

	private int ratio;

	public long getCid() {
		return cid;
	}

	public String getData() {
		return data;
	}

	public int getRatio() {
		return ratio;
	}

	public String getThumb() {
		return thumb;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
