/*
 * Represents a saved work as a poster entry, identified by works_id and an int type, with an
 * upload time and a width and height.
 */
package cn.quavatro.xinyu.module.bean.app;

public class PosterWorksBean extends PosterBean {

	private long works_id;

	/**
	 * A negative type is what PosterSource.source_by_poster treats as a recycled work.
	 */
	private int type;
	private long upload_at;

	private int w, h;

	public PosterWorksBean(int type, long works_id) {
		this.type = type;
		this.works_id = works_id;
	}

	public int getH() {
		return h;
	}

	public int getType() {
		return type;
	}

	public long getUpload_at() {
		return upload_at;
	}

	public int getW() {
		return w;
	}

	public long getWorks_id() {
		return works_id;
	}

	/**
	 * Valid only when works_id is positive; the inherited BaseBean id is not checked.
	 */
	@Override
	public boolean isValid() {
		return works_id > 0;
	}

	public void setH(int h) {
		this.h = h;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpload_at(long upload_at) {
		this.upload_at = upload_at;
	}

	public void setW(int w) {
		this.w = w;
	}

	public void setWorks_id(long works_id) {
		this.works_id = works_id;
	}

}
