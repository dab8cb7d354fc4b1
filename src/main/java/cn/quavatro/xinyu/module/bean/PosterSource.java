/*
 * Describes where a poster design comes from: a type string plus a BaseBean id, with an optional
 * param and copied md5, ratio and free and vip flags. Static factories build each kind: a stored
 * poster, a contribution, a size, a uri, an element uri, or the empty and exception markers. key()
 * then joins type and id into one identifier.
 */
package cn.quavatro.xinyu.module.bean;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;

import com.google.gson.annotations.SerializedName;

public class PosterSource extends BaseBean {

	private static final long serialVersionUID = -7950489524161918485L;

	@SerializedName("t")
	private String type;

	@SerializedName("m")
	private String md5;

	@SerializedName("r")
	private int ratio;

	@SerializedName("f")
	private boolean free;

	@SerializedName("v")
	private boolean vip;


	@SerializedName("p")
	private String param;

	/**
	 * -1 means no index has been assigned; only setIndex changes it.
	 */
	private int index = -1;

	public PosterSource() {
	}

	public static PosterSource element_data_by_uri(String element) {
		// Kinds without a real id use -1 and carry their input in param instead.
		return new PosterSource("element_data_uri", -1)
		.setParam(element);
	}

	public static PosterSource source_by_contribute(long contributeID) {
		return new PosterSource("contribute", contributeID);
	}

	public static PosterSource source_by_empty() {
		return new PosterSource("empty", -1);
	}

	public static PosterSource source_by_exception() {
		return new PosterSource("exception", -1);
	}

	public static PosterSource source_by_poster(cn.quavatro.xinyu.module.bean.app.PosterBean poster) {
		// A null poster becomes the empty source instead of failing.
		if (poster == null) {
			return source_by_empty();
		}
		PosterSource posterSource;
		if (poster instanceof PosterWorksBean) {
			PosterWorksBean bean = (PosterWorksBean) poster;
			// A negative works type marks a recycled work, while zero or positive means works;
			// either way works_id replaces the poster's own id.
			String type = bean.getType() < 0 ? "recycle" : "works";
			posterSource = new PosterSource(type, bean.getWorks_id());
		} else {
			// Any other poster keeps its own id under type tid.
			posterSource = new PosterSource("tid", poster.getId());
		}
		// Both branches copy vip, free, md5 and ratio from the poster.
		posterSource.setVip(poster.isVip());
		posterSource.setFree(poster.isFree());
		posterSource.setMd5(poster.getMd5());
		posterSource.setRatio(poster.getRatio());
		return posterSource;
	}

	public static PosterSource source_by_size(int width, int height) {
		// Width 1080 and height 1920 become param "1080,1920".
		return new PosterSource("size", -1).setParam(width + "," + height);
	}

	public static PosterSource source_by_uri(String uri) {
		return new PosterSource("uri", -1).setParam(uri);
	}

	public int getIndex() {
		return index;
	}

	public String getMd5() {
		return md5;
	}

	public String getParam() {
		return param;
	}

	public int getRatio() {
		return ratio;
	}

	/**
	 * Writes tid into the field when it is unset, matching PosterBean.getType.
	 */
	public String getType() {
		if (type == null || type.isEmpty()) {
			type = "tid";
		}
		return type;
	}

	public boolean isFree() {
		return free;
	}

	public boolean isVip() {
		return vip;
	}

	/**
	 * Joins with an underscore, for example works_7, so these keys differ in format from the colon
	 * form of PosterBean.key().
	 */
	public String key() {
		return getType() + "_" + getId();
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Returns this so the factories can set param inline.
	 */
	public PosterSource setParam(String param) {
		this.param = param;
		return this;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public PosterSource(String type, long id) {
		this.type = type;
		setId(id);
	}

	public PosterSource(String type, long id, String md5) {
		this.type = type;
		setId(id);
		this.md5 = md5;
	}
}
