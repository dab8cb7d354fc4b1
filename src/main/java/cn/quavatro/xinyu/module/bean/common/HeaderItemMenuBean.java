/*
 * Carries a list of menu item beans read from the JSON key menus, and counts as valid only when
 * that list is non-null and holds at least one item.
 */
package cn.quavatro.xinyu.module.bean.common;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeaderItemMenuBean extends BaseBean {
	@SerializedName("menus")
	private List<CellItemMenuBean> menus;

	public List<CellItemMenuBean> getMenus() {
		return this.menus;
	}

	public boolean isValid() {
		return this.menus != null && this.menus.size() > 0;
	}

	public void setMenus(List<CellItemMenuBean> menus) {
		this.menus = menus;
	}
}
