package app.presenter;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.ApiClient;
import app.toast.UrlConstants;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultItemsModel;
import converter.ResultConverter;
import log.Logger;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads list pages from the app's server: the url (a path under the common API base, or a full
 * http address) is asked for with the page, the paging mark (base) and the page size, and the
 * answer is read into the bean types the application registers.
 */
public class DataPresenterImpl extends DataPresenter {

    public ResultConverter converter;

    public DataPresenterImpl() {
        super();
    }

    /**
     * Built on first use with the application's bean types.
     */
    public ResultConverter getConverter() {
        if (converter == null) {
            List datas = Collections.synchronizedList(new ArrayList<>());
            BaseApplication.getInstance().registerBeanTypes(datas);
            converter = new ResultConverter(new Gson(), datas);
        }
        return converter;
    }

    public String buildUrl(String url, int page, String serial, int pageSize) {
        String address = url.startsWith("http://") || url.startsWith("https://") ? url : UrlConstants.COMMON_API_BASE + (url.startsWith("/") ? url.substring(1) : url);
        Uri.Builder builder = Uri.parse(address).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(pageSize));
        if (serial != null) {
            builder.appendQueryParameter("base", serial);
        }
        return builder.build().toString();
    }

    @Override
    public ResultItemsModel loadItems(boolean isCacheData, String url, int page, String serial, boolean isPull, int pageSize) {
        ResultItemsModel result = null;
        if (url != null && !url.isEmpty()) {
            try {
                Response response = ApiClient.getInstance().getClient()
                        .newCall(new Request.Builder().url(buildUrl(url, page, serial, pageSize)).build()).execute();
                if (response.isSuccessful() && response.body() != null) {
                    result = getConverter().convert(response.body());
                }
                response.close();
            } catch (Exception e) {
                Logger.error("DataPresenterImpl", e.getLocalizedMessage());
            }
        }
        if (result == null) {
            result = new ResultItemsModel();
            result.setCode(-1);
            result.setMsg("数据加载失败，请稍后重试");
        }
        return result;
    }
}
