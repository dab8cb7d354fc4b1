/*
 * Wraps a list of size presets as one Serializable value; the list is stored as given, not copied.
 */
package cn.quavatro.xinyu.module.bean.app;

import java.io.Serializable;
import java.util.ArrayList;

public class PosterSizeBucketBean implements Serializable {

	private ArrayList<PosterSizeBean> datas;

	public PosterSizeBucketBean(ArrayList<PosterSizeBean> datas) {
		this.datas = datas;
	}

	public PosterSizeBucketBean() {
	}

	public ArrayList<PosterSizeBean> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<PosterSizeBean> datas) {
		this.datas = datas;
	}

}
