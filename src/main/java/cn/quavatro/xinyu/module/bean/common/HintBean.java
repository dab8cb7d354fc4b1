/*
 * Base hint holding a command, a param, a byte target, a close flag and a close key; subclasses
 * add their display fields on top of these.
 */
package cn.quavatro.xinyu.module.bean.common;

import cn.quavatro.base.bean.common.BaseBean;

public class HintBean extends BaseBean {

	private String cmd;
	private String param;
	private byte target;
	private boolean close;
	private String close_key;


	public String getClose_key() {
		return this.close_key;
	}

	public String getCmd() {
		return this.cmd;
	}

	public String getParam() {
		return this.param;
	}

	public byte getTarget() {
		return this.target;
	}

	public boolean isClose() {
		return this.close;
	}

	/**
	 * Valid when at least one of cmd or param is non-null; empty strings still count, and target,
	 * close and close_key are not checked.
	 */
	public boolean isValid() {
		return (this.cmd == null && this.param == null) ? false : true;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public void setClose_key(String close_key) {
		this.close_key = close_key;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setTarget(byte target) {
		this.target = target;
	}
}
