/*
 * Declares the callbacks a view implements to receive data-load results keyed by request url:
 * description info, loaded data with extras, an error code and message, or an empty result.
 */
package cn.quavatro.base.core.ui.mvp.view;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.bean.common.DescInfoBean;

import java.util.List;

public interface DataLoaderInterfaceView extends IBaseInterfaceView {

    boolean initViewDescInfo(String url, DescInfoBean desc);

    boolean loadDataCompleted(String url, boolean first, boolean hasData, List<BaseBean> data, List<BaseBean> extra);

    boolean loadDataError(String url, boolean first, int code, String msg);

    boolean loadNotData(String url, boolean first);
}
