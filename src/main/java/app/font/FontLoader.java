/*
 * Loads the font catalog from the app_fonts config and prepares its family list for display.
 * Subsets are indexed by id so each family can copy its subset's sort value. Families with a sort
 * below 1 are dropped, and the rest are put in their natural order and logged as JSON.
 */
package app.font;

import log.Logger;

import app.catalog.model.CatalogData;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import config.ConfigReader;

public class FontLoader {

    /**
     * Returns false for a null key, a null array or an empty array; otherwise it compares with
     * key.equals, so null entries never match.
     */
    public static boolean contains(Object[] args, Object key) {
        if (key == null || args == null || args.length < 1) return false;
        for (Object subKey : args) {
            if (key.equals(subKey)) {
                return true;
            }
        }
        return false;
    }

    public static CatalogData loadFontConfig() {
        Map<String, CatalogData.Category> subList = new HashMap<>();
        CatalogData data = ConfigReader.read("app_fonts", CatalogData.class);
        if (data.subsets != null) {
            for (CatalogData.Category subset : data.subsets) {
                // The "_" prefix forms the key; families look up "_" + plid. Example: subset id 3
                // with sort 5 gives family plid 3 a subset_sort of 5.
                subList.put("_" + subset.id, subset);
            }
        }
        if (data.familys != null) {
            for (Iterator<CatalogData.Family> i = data.familys.iterator(); i.hasNext(); ) {
                CatalogData.Family family = i.next();
                //过滤排序值小于1的数据
                if (family.sort < 1) {
                    i.remove();
                }
                if (subList.containsKey("_" + family.plid)) {
                    family.subset_sort = subList.get("_" + family.plid).sort;
                }
            }
            // Uses the Family type's own ordering, which may read subset_sort set above.
            Collections.sort(data.familys);
            Logger.warn(new Gson().toJson(data.familys));
        }
        return data;
    }
}
