/*
 * Loads the user's resource history or resource spaces, chosen by the type given to the
 * constructor, with url naming the resource kind and mark the page of 24. For spaces, the page
 * data comes from getResourceSpaces. On a cache call for four kinds, an add entry, plus a hint
 * when the page has no items, forms the header. Exceptions are logged and rethrown.
 */
package app.loader;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.HeaderAlertHintBean;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import app.config2.UserDataHelper;

import dataloader.BaseDataLoader;

import log.Logger;

import java.util.ArrayList;

import app.resources.AppContext;

import callback.DataCallback;

public class ResourceListLoader extends BaseDataLoader {

    public final String type;

    public ResourceListLoader(String type){
        super();
        this.type=type;
    }

    @Override
    public ResultItemsModel onExecuteLoadData(boolean cache, String url, int mark, String serial, boolean files, int limit) {
        try {
            ResultItemsModel results = new ResultItemsModel();
            ArrayList header = null, datas = null;
            // Any type other than history or spaces leaves datas null, which gives code -1.
            if ("history".equals(type)) {
                datas = UserDataHelper.getInstance().getResourceHistory(url, 24, mark);
            } else if ("spaces".equals(type)) {
                boolean add = "background".equals(url) || "sticker".equals(url) || "masking".equals(url) || "texture".equals(url);
                // Header entries are built only on cache calls, so later pages have a null header.
                if (cache && add) {
                    datas = new ArrayList<>();
                    datas.add(new CommonMenuBean(0, R.mipmap.ic_document_add, "select", null));
                }
                ArrayList<ResourceBean> items = UserDataHelper.getInstance().getResourceSpaces(url, 0, 24, mark);
                if (cache) {
                    if (add && items.size() < 1 && datas != null) {
                        // The hint goes in front of the add entry, and only when this page has no
                        // items.
                        datas.add(0, new HeaderAlertHintBean.Builder("", "", R.string.string_msg_alert_hint_user_resource_spaces_text).icon(R.string.icon_common_message).close(false).build());
                    }
                }
                header = datas;
                datas = items;
            }
            if (datas == null) {
                results.setCode(-1);
                results.setMsg(AppContext.getString(R.string.string_msg_data_load_error));
            } else {
                results.setHeader(header);
                results.setData(datas);
                results.setHasData(datas.size() > 0);
                // A header alone still gives code 0 instead of 1.
                results.setCode(results.getHeader() != null || datas.size() > 0 ? 0 : 1);
            }
            return results;
        } catch (Exception e){
            Logger.error("onExecuteLoadData", e.getLocalizedMessage());
            throw e;
        }
    }

    public ResourceListLoader(String type, DataCallback callback){
        super(callback);
        this.type=type;
    }
}
