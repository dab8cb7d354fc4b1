/*
 * Sends a named poster query to one of three loaders and shapes the answer into a
 * ResultItemsModel. onLoadParamsData matches url against user_favor_poster, user_works, category,
 * bucket and collection, and reads each one's parameters from params with defaults. It then calls
 * loadFavoritePosters, loadUserWorks or loadPosters; any other url yields code -1. loadPosters
 * fetches a template collection through TemplateCollectionFunction, filters it with filterByCount
 * and may shuffle it. The two user loaders page through UserDataHelper. Every path converts items
 * to PosterSource when dtype is source.
 */
package app.loader;

import android.text.TextUtils;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;

import app.config2.UserDataHelper;
import app.poster.TemplateCollectionFunction;

import dataloader.ParamsDataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.resources.AppContext;

import uriutil.UriUtils;

public class PosterListLoader extends ParamsDataLoader {


    /**
     * Keeps an item whose positive icon count is at most icon, or else whose positive text count
     * is at most text; null items, zero counts and counts above both limits are dropped. With icon
     * and text both non-positive the input list is returned as it is. Example: icon 3, text -1
     * keeps an item with 2 icons and drops items with 0 or 5 icons.
     */
    public final <T extends PosterBean> ArrayList<T> filterByCount(ArrayList<T> items, int icon, int text){
        if(items == null || (icon <= 0 && text <= 0)){
            return items;
        }
        ArrayList<T> filter = new ArrayList<>();
        for (T item:items){
            if(item == null){
                continue;
            }
            if(icon > 0 && item.getIcon_count() > 0 && icon >= item.getIcon_count()){
                filter.add(item);
            } else if(text > 0 && item.getText_count() > 0 && text >= item.getText_count()){
                filter.add(item);
            }
        }
        return filter;
    }

    /**
     * Code -1 for an empty type, a negative id or a thrown exception, 1 when nothing is left after
     * filtering, 0 otherwise; on success hasData is false, since the whole collection is returned
     * in one result.
     */
    public final ResultItemsModel loadPosters(String type,long id,long version, String d_type,int ic, int tc, boolean rand) {
        ResultItemsModel results=new ResultItemsModel();
        if(TextUtils.isEmpty(type) || id < 0){
            results.setMsg(AppContext.getString(R.string.string_msg_params_get_error));
            results.setCode(-1);
        }else {
            try {
                ArrayList<PosterBean> data = new TemplateCollectionFunction(id,version).apply(type).getData();
                data = filterByCount(data,ic,tc);
                if(data!=null && data.size() > 0){
                    if(rand){
                        Collections.shuffle(data);
                    }
                    // "source" converts each poster to a PosterSource; any other d_type keeps the
                    // PosterBean list.
                    if("source".equals(d_type)){
                        ArrayList<PosterSource> items = new ArrayList<>();
                        for (PosterBean item: data) {
                            items.add(PosterSource.source_by_poster(item));
                        }
                        results.setData(items);
                    }else {
                        results.setData(data);
                    }
                }
                // Checked on results so both branches above are covered; when data was null or
                // empty nothing was set and the code becomes 1.
                if (results.getData() != null && results.getData().size() > 0) {
                    results.setCode(0);
                    results.setHasData(false);
                } else {
                    results.setCode(1);
                }
            }catch (Exception e){
                results.setCode(-1);
                results.setMsg(e.getLocalizedMessage());
            }
        }
        return results;
    }

    /**
     * limit 0 means the default page of 12 and a negative limit means 999; fid, cates and page go
     * straight to UserDataHelper.
     */
    public final ResultItemsModel loadFavoritePosters( int fid, String d_type, String cates, int limit, int page) {
        ResultItemsModel results=new ResultItemsModel();
        int size;
        if(limit==0){
            size=12;
        }else if(limit<0){
            size=999;
        }else {
            size=limit;
        }
        ArrayList<PosterBean> datas=UserDataHelper.getInstance().getTemplateFavorites(fid,cates,size,page);
        if(datas.size()>0){
            results.setCode(0);
            if("source".equals(d_type)){
                ArrayList<PosterSource> posters=new ArrayList<>();
                for (PosterBean poster:datas){
                    posters.add(PosterSource.source_by_poster(poster));
                }
                results.setData(posters);
            }else {
                results.setData(datas);
            }
            // base holds the update_at of the page's last item, as text.
            results.setBase(String.valueOf(datas.get(datas.size() - 1).getUpdate_at()));
            // A page shorter than size marks the end, e.g. size 12 with 7 items sets hasData
            // false; exactly 12 items set it true even if nothing follows.
            results.setHasData(datas.size()<size?false:true);
        }else{
            results.setCode(1);
            results.setHasData(false);
        }
        return results;
    }

    /**
     * Same paging rules as loadFavoritePosters, applied to saved works instead of favorites.
     */
    public final ResultItemsModel loadUserWorks( int fid, String d_type, String cates, int limit, int page) {
        ResultItemsModel results=new ResultItemsModel();
        int size;
        if(limit==0){
            size=12;
        }else if(limit<0){
            size=999;
        }else {
            size=limit;
        }
        ArrayList<PosterWorksBean> datas=UserDataHelper.getInstance().getWorks(fid,cates,size,page);
        if(datas.size()>0){
            results.setCode(0);
            if("source".equals(d_type)){
                ArrayList<PosterSource> posters=new ArrayList<>();
                for (PosterWorksBean works:datas){
                    posters.add(PosterSource.source_by_poster(works));
                }
                results.setData(posters);
            }else {
                results.setData(datas);
            }
            results.setBase(String.valueOf(datas.get(datas.size() - 1).getUpdate_at()));
            results.setHasData(datas.size()<size?false:true);
        }else{
            results.setCode(1);
            results.setHasData(false);
        }
        return results;
    }

    @Override
    public ResultItemsModel onLoadParamsData(boolean cache, String url, Map<String, String> params, int mark, String serial, boolean files, int limit) {
        ResultItemsModel results;
        // rand is used only on the loadPosters paths.
        boolean rand="true".equals(UriUtils.getString(params,"rand","false"));
        if("user_favor_poster".equals(url)){
            String d_type=UriUtils.getString(params,"dtype","poster");
            // fid defaults to -1 here but to 1 for works below.
            int fid=UriUtils.getInt(params,"fid",-1);
            int size=UriUtils.getInt(params,"limit",12);
            // serial is passed as the cates filter and mark as the page number.
            results=loadFavoritePosters(fid,d_type,serial,size,mark);
        }else if("user_works".equals(url)){
            String d_type=UriUtils.getString(params,"dtype","poster");
            int fid=UriUtils.getInt(params,"fid",1);
            int size=UriUtils.getInt(params,"limit",12);
            results=loadUserWorks(fid,d_type,serial,size,mark);
        }else if("category".equals(url)){
            // category and bucket pass url itself as the collection type; a missing id stays -1
            // and fails the id < 0 check in loadPosters.
            long default_category_id = -1L;
            int ic = UriUtils.getInt(params,"ic",-1);
            int tc = UriUtils.getInt(params,"tc",-1);
            long cid= UriUtils.getLong(params,"id",default_category_id);
            long ver= UriUtils.getLong(params,"v",0);
            String d_type=UriUtils.getString(params,"dtype","poster");
            results=loadPosters(url,cid,ver,d_type, ic,tc,rand);
        }else if("bucket".equals(url)){
            long default_category_id = -1L;
            int ic = UriUtils.getInt(params,"ic",-1);
            int tc = UriUtils.getInt(params,"tc",-1);
            long cid= UriUtils.getLong(params,"id",default_category_id);
            long ver= UriUtils.getLong(params,"v",0);
            String d_type=UriUtils.getString(params,"dtype","poster");
            results=loadPosters(url,cid,ver,d_type, ic,tc,rand);
        }else if("collection".equals(url)) {
            int ic = UriUtils.getInt(params,"ic",-1);
            int tc = UriUtils.getInt(params,"tc",-1);
            long id= UriUtils.getLong(params,"id",-1);
            long ver= UriUtils.getLong(params,"v",0);
            // The empty default type makes loadPosters return code -1 when params has no type.
            String type= UriUtils.getString(params,"type","");
            String d_type=UriUtils.getString(params,"dtype","poster");
            results=loadPosters(type,id,ver,d_type, ic,tc,rand);
        } else {
            results = new ResultItemsModel();
            results.setCode(-1);
            results.setMsg(AppContext.getString(R.string.string_unsupported_data_type));
        }
        return results;
    }
}
