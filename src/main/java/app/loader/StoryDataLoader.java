/*
 * Fetches story data over HTTP from a fixed REST base with url appended, converts the body into a
 * ResultItemsModel, and keeps results with code 0 in the app cache keyed by url. Only calls with
 * cache set load anything; all others return code 1.
 */
package app.loader;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.App;

import converter.ResultConverter;

import dataloader.BaseDataLoader;

import app.api.ApiClient;

import log.Logger;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StoryDataLoader extends BaseDataLoader {
    public ResultConverter converter;

    /**
     * Builds the converter on first use, with the bean types the application registers, and reuses
     * it afterwards.
     */
    public ResultConverter getConverter(){
        if(converter==null){
            List beanTypes = Collections.synchronizedList(new ArrayList<>());
            BaseApplication.getInstance().registerBeanTypes(beanTypes);
            converter=new ResultConverter(new Gson(),beanTypes);
        }
        return converter;
    }

    public ResultItemsModel requestStory(boolean cache, String url, int mark, String serial, boolean files, int limit){
        final OkHttpClient client = ApiClient.getInstance().getClient();
        ResultItemsModel result = null;
        // try-with-resources closes the response; an unsuccessful status or an exception leaves
        // result null, which turns into code -1 below.
        try (Response response = client.newCall(new Request.Builder().url("https://story.cdn.example/api/rest/"+url).build()).execute()) {
            if (response != null && response.isSuccessful()) {
                result = getConverter().convert(response.body());
            }
        } catch (Exception e){
            Logger.error("onLoadNetworkData", e.getLocalizedMessage());
        }
        if (result == null){
            result=new ResultItemsModel();
            result.setCode(-1);
            result.setMsg("数据解析异常!");
        }
        return result;
    }

    @Override
    public ResultItemsModel onExecuteLoadData(boolean cache, String url, int mark, String serial, boolean files, int limit) {
        ResultItemsModel result;
        if(cache){
            // A cached ResultItemsModel for url is returned with no request; only code 0 results
            // are stored, so a failed load is retried on the next call.
            Serializable cached = App.getApp().getCache().get(url);
            if(cached != null && cached instanceof ResultItemsModel){
                result=(ResultItemsModel) cached;
            }else {
                result=requestStory(cache,url,mark,serial,files,limit);
                if(result.getCode()==0){
                    App.getApp().getCache().set(url,result);
                }
            }
        }else {
            result=new ResultItemsModel();
            result.setCode(1);
        }
        return result;
    }
}
