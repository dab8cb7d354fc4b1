/*
 * Callback that hands a loaded list of edit-history beans back to the caller.
 */
package cn.quavatro.xinyu.ui.home.fragment.design;

import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;

import java.util.List;

public interface DataLoadCallback {
    public void onCallback(List<EditHistoryBean> datas);
}
