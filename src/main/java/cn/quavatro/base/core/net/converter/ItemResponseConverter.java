/*
 * Turns a JSON response body into a ResultItemsModel. Status fields are read with defaults, and
 * when code is 0 the "data" and "header" arrays become BaseBean lists. The "cate" number of each
 * element chooses its class through the BeanFactory.
 */
package cn.quavatro.base.core.net.converter;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.factory.BeanFactory;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;

public class ItemResponseConverter implements Converter<ResponseBody,ResultItemsModel> {

    private Gson gson;
    private BeanFactory mBeanFactory;

    public ItemResponseConverter(Gson gson, BeanFactory beanFactory) {
        this.gson = gson;
        this.mBeanFactory = beanFactory;
    }

    @Override
    public ResultItemsModel convert(ResponseBody value) throws IOException {
        ResultItemsModel result = null;
        try{
            // value.string() reads the whole body, and any parse error is printed and yields null
            // instead of throwing.
            result = convert(new JSONObject(value.string()));
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private ResultItemsModel convert(JSONObject json) {
        ResultItemsModel result = new ResultItemsModel();
        // Missing fields get defaults: code -1, msg a fallback message, has true and base empty.
        result.setCode(json.optInt("code",-1));
        result.setMsg(json.optString("msg","服务数据获取失败"));
        result.setHasData(json.optBoolean("has",true));
        result.setBase(json.optString("base",""));
        // Only code 0 parses items; any other code leaves data and header unset.
        if(result.getCode()==0){
            result.setData(parseItemBean(json.optJSONArray("data")));
            result.setHeader(parseItemBean(json.optJSONArray("header")));
        }
        return result;
    }


    /**
     * Always returns a list, which is empty for a null array.
     */
    public List<BaseBean> parseItemBean(JSONArray array){
        List<BaseBean> list = new ArrayList<>();
        if(array==null){
            return list;
        }
        int length = array.length();
        Class clazz;
        BaseBean bean;
        JSONObject json;
        for(int index=0;index<length;index++){
            json = array.optJSONObject(index);
            // Skips elements that are not objects or lack "cate", and skips all of them when there
            // is no BeanFactory; e.g. {"cate":3} maps to whatever class the factory returns for 3.
            if(json==null || !json.has("cate") || mBeanFactory==null){
                continue;
            }
            clazz = mBeanFactory.get(json.optInt("cate",-1));
            if(clazz==null){
                continue;
            }
            try {
                bean = (BaseBean) gson.fromJson(json.toString(),clazz);
                // Drops beans that fail isValid or throw during Gson parsing, so the list may be
                // shorter than the array.
                if(bean!=null && bean.isValid()){
                    list.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
