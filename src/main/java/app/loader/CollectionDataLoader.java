/*
 * Serves a shuffled set of poster-collection items page by page, from a URI whose query carries
 * type, id, limit and infinite. onExecuteLoadData parses the URI with parseUri. It loads and
 * shuffles the items into pendingItems when cache is set or nothing is pending. Then it either
 * hands out random slices without using them up (infinite) or removes each page from the front of
 * pendingItems until it is empty. pendingItems is the only state kept between calls, so calls on
 * one instance depend on their order.
 */
package app.loader;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultItemsModel;

import app.poster.PosterCollectionLoader;

import dataloader.BaseDataLoader;

import uriutil.UriUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionDataLoader extends BaseDataLoader {

    /**
     * Items still to be served; null or empty makes the next call reload from
     * PosterCollectionLoader. In non-infinite mode it shrinks with every page and is set to null
     * once drained.
     */
    public ArrayList pendingItems;
    public CollectionDataLoader(){
        super();
    }

    public final Uri parseUri(String value){
        if(TextUtils.isEmpty(value)) {
            return null;
        }
        return Uri.parse(value.contains("://")?value:"app://"+value);
    }

    public final ResultItemsModel resultWithCode(int code){
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(code);
        return result;
    }

    public final ResultItemsModel errorResult(String message){
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(-1);
        result.setMsg(message);
        return result;
    }

    @Override
    public ResultItemsModel onExecuteLoadData(boolean cache, String url, int mark, String serial, boolean files, int limit) {
        Uri uri = this.parseUri(url);
        if(uri == null){
            return this.errorResult("无效请求!");
        }
        String type=UriUtils.getQueryString(uri,"type",null);
        long id=UriUtils.getQueryLong(uri,"id", 0L);
        // A missing or non-positive limit means one page takes every pending item.
        int count = (int) UriUtils.getQueryLong(uri,"limit",-1);
        boolean infinite = "true".equals(UriUtils.getQueryString(uri,"infinite",null));

        if(TextUtils.isEmpty(type) ||id < 1){
            return this.errorResult("获取参数失败!");
        }
        // Reload on cache, or when the previous set was drained; otherwise this page continues
        // from the remaining items.
        if(cache || this.pendingItems == null || this.pendingItems.size() < 1){
            try {
                this.pendingItems = new PosterCollectionLoader(type).apply(id);
                Collections.shuffle(this.pendingItems);
            } catch (Exception e){
                // Leaving pendingItems null makes the next call retry the load.
                this.pendingItems = null;
                return this.errorResult(e.getLocalizedMessage());
            }
            if(this.pendingItems == null || this.pendingItems.size() < 1){
               // Code 1 marks an empty result, unlike -1 for errors.
               return resultWithCode(1);
            }
        }
        ArrayList list = null;
        ResultItemsModel result = new ResultItemsModel();
        if(infinite){
            // infinite mode keeps all items and reshuffles them for every page
            Collections.shuffle(this.pendingItems);
            // After the reshuffle the page is the first count items, e.g. 30 items with limit 10
            // give 10 random items on every page.
            if(count < 1 || this.pendingItems.size() <= count){
                list=this.pendingItems;
            }else {
                list=new ArrayList<>();
                for (int i = 0, max = Math.min(this.pendingItems.size(), count); i < max;i++) {
                    list.add(this.pendingItems.get(i));
                }
            }
            result.setCode(0);
            // hasData turns false once mark reaches 10.
            result.setHasData(mark<10);
        }else {
            if(count < 1 || this.pendingItems.size() <= count){
                list = this.pendingItems;
                // The whole remainder is handed out, so nothing stays pending and hasData becomes
                // false.
                this.pendingItems = null;
            }else {
                list = new ArrayList();
                for (int i=0,max=Math.min(this.pendingItems.size(),count); i < max;i++) {
                    // Removing index 0 count times uses up the front of the list, e.g. 25 pending
                    // with limit 10 give pages of 10, 10 and 5, the last one with hasData false.
                    list.add(this.pendingItems.remove(0));
                }
                if(this.pendingItems.size() < 1){
                    this.pendingItems = null;
                }
            }
            result.setCode(list.size() < 1?1:0);
            result.setHasData(this.pendingItems == null?false:true);
        }
        result.setData(list);
        return result;
    }
}
