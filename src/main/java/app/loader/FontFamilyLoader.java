/*
 * Builds a filtered, sorted list of font options from the app_fonts catalog read by ConfigReader
 * and serves it in pages of 15. When cache is set, onExecuteLoadData rebuilds fontOptions. It
 * indexes the catalog subsets by id and reads the optional key, cids and sids filters from the url
 * query. It copies each matched family's subset sort value onto that family, sorts the matches and
 * wraps them as ImageOptionSelectBean. Calls without cache only page through the list built by the
 * last cache call, so pages are empty until a cache call has run.
 */
package app.loader;

import android.net.Uri;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;

import app.catalog.model.CatalogData;

import config.ConfigReader;

import dataloader.BaseDataLoader;

import uriutil.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontFamilyLoader extends BaseDataLoader {
    /**
     * Synchronized list shared across calls; cleared and refilled only when cache is set.
     */
    public final List<ImageOptionSelectBean> fontOptions;

    public FontFamilyLoader() {
        super();
        fontOptions = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Linear equals check of item against each array entry; returns false for a null item, a null
     * array or an empty array.
     */
    public boolean contains(Object[] items, Object item){
        if(item == null ||items == null || items.length < 1){
            return false;
        }
        for (Object o : items) {
            if (item.equals(o)){
                return true;
            }
        }
        return false;
    }

    @Override
    public ResultItemsModel onExecuteLoadData(boolean cache, String url, int mark, String serial, boolean files, int limit) {
        if (cache) {
            this.fontOptions.clear();
            // Keys are "_" plus the id as text, matching the lookup by "_" plus item.plid below.
            Map<String,CatalogData.Category> subsets = new HashMap<>();
            CatalogData catalog = ConfigReader.read("app_fonts", CatalogData.class);
            if(catalog.subsets != null){
                for (CatalogData.Category item : catalog.subsets) {
                    subsets.put("_"+item.id,item);
                }
            }
            if(catalog.familys != null){
                String key = null;
                String[] cids = null,sids = null;
                // Filters are read only when url has a query part; a url without "://" gets a
                // fixed scheme and host prefix so Uri can parse it.
                if(url != null && !url.isEmpty() && url.contains("?")){
                    Uri uri = Uri.parse((url.contains("://")?"":"zaoanxinyu://obb/")+url);
                    key = UriUtils.getQueryString(uri,"key",null);
                    // An empty key counts as no key filter.
                    if(key != null && key.isEmpty()){
                        key = null;
                    }
                    String cidsValue = UriUtils.getQueryString(uri,"cids",null);
                    if(cidsValue == null || cidsValue.isEmpty()){
                        cids = null;
                    } else {
                        // Comma-separated ids, compared as strings with cid and plid, e.g.
                        // cids=1,4 keeps only families whose cid is 1 or 4.
                        cids = cidsValue.split(",");
                    }
                    String sidsValue = UriUtils.getQueryString(uri,"sids",null);
                    if(sidsValue == null || sidsValue.isEmpty()){
                        sids = null;
                    } else {
                        sids = sidsValue.split(",");
                    }
                }
                List<CatalogData.Family> matched = new ArrayList<>();
                for (CatalogData.Family item : catalog.familys) {
                    // A family is skipped if any active filter rejects it: key must appear in its
                    // name or its key, its cid must be listed in cids and its plid in sids.
                    if((key != null && !item.name.contains(key) && !item.key.contains(key))
                    || (cids != null && cids.length > 0 && !contains(cids,""+item.cid))
                    ||  (sids != null && sids.length > 0 && !contains(sids,""+item.plid))
                    ){
                        continue;
                    }
                    if(subsets.containsKey("_"+item.plid)){
                        // subset_sort is written onto the catalog's family object before sorting;
                        // a family whose plid has no subset keeps its existing value.
                        item.subset_sort = subsets.get("_"+item.plid).sort;
                    }
                    matched.add(item);
                }
                Collections.sort(matched);
                for (int i = 0,max=matched.size(); i < max; i++) {
                    CatalogData.Family font = matched.get(i);
                    this.fontOptions.add(new ImageOptionSelectBean(font.name,font.key,0,false,font.key));
                }
            }
        }
        ResultItemsModel result = new ResultItemsModel();
        ArrayList items = new ArrayList();
        // pages of 15 fonts
        for (int n = mark * 15,max = Math.min(this.fontOptions.size(), n+15); n < max; n++) {
            items.add(this.fontOptions.get(n));
        }
        result.setCode(items.size() <= 0?1:0);
        // hasData is true only for a full page, e.g. 30 fonts give full pages 0 and 1, then page 2
        // comes back empty with code 1.
        result.setHasData(items.size() >= 15);
        result.setData(items);
        return result;
    }
}
