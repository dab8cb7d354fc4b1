package converter;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.Resolver;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;
import okhttp3.ResponseBody;

/**
 * Reads a list page answer into a ResultItemsModel. Each item names its bean type in "cate"; the
 * resolvers (the application's registered bean types, asked in order) turn it into the class that
 * Gson reads the item into.
 */
public class ResultConverter {

    public final Gson gson;
    public final List<Resolver<Integer, Class<? extends BaseBean>>> resolvers;

    public ResultConverter(Gson gson, List<Resolver<Integer, Class<? extends BaseBean>>> resolvers) {
        this.gson = gson == null ? new Gson() : gson;
        this.resolvers = resolvers;
    }

    /**
     * null when the body is no JSON object.
     */
    public ResultItemsModel convert(ResponseBody body) throws IOException {
        try {
            return convert(new JSONObject(body.string()));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Missing fields read as code -1, has true and base ""; data and header are read only when
     * code is 0.
     */
    public ResultItemsModel convert(JSONObject json) {
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(json.optInt("code", -1));
        result.setMsg(json.optString("msg", "服务数据获取失败"));
        result.setHasData(json.optBoolean("has", true));
        result.setBase(json.optString("base", ""));
        if (result.getCode() == 0) {
            result.setData(parseItems(json.optJSONArray("data")));
            result.setHeader(parseItems(json.optJSONArray("header")));
        }
        return result;
    }

    /**
     * Items of no known type, that fail to parse or that are not valid are left out.
     */
    public List<BaseBean> parseItems(JSONArray array) {
        List<BaseBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.optJSONObject(index);
            if (json == null || !json.has("cate")) {
                continue;
            }
            Class<? extends BaseBean> clazz = resolve(json.optInt("cate", -1));
            if (clazz == null) {
                continue;
            }
            try {
                BaseBean bean = gson.fromJson(json.toString(), clazz);
                if (bean != null && bean.isValid()) {
                    list.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Class<? extends BaseBean> resolve(int type) {
        if (resolvers == null) {
            return null;
        }
        synchronized (resolvers) {
            for (Resolver<Integer, Class<? extends BaseBean>> resolver : resolvers) {
                Class<? extends BaseBean> clazz = resolver.get(type);
                if (clazz != null) {
                    return clazz;
                }
            }
        }
        return null;
    }
}
