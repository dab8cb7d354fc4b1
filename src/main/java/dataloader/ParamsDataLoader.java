/*
 * Splits a loader url into a data name and a map of query params, then passes both to
 * onLoadParamsData along with the paging arguments.
 */
package dataloader;

import android.net.Uri;

import cn.quavatro.core.bean.ResultItemsModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Loader for urls like "dataloader://execute/user_works?fid=1&limit=12": the last path part names
 * the data and the query becomes the params.
 */
public abstract class ParamsDataLoader extends BaseDataLoader {

    @Override
    public ResultItemsModel onExecuteLoadData(boolean cache, String url, int page, String serial, boolean pull, int limit) {
        // A null url becomes "", which reaches the subclass as an empty name with no params.
        String name = url == null ? "" : url;
        Map<String, String> params = new HashMap<>();
        int query = name.indexOf('?');
        if (query >= 0) {
            // The query is put after a placeholder scheme and host so Uri can decode it; for a
            // repeated key getQueryParameter keeps the first value.
            Uri uri = Uri.parse("params://query" + name.substring(query));
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
            name = name.substring(0, query);
        }
        // Only the text after the last slash is kept, so a url with no slash passes through whole.
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return onLoadParamsData(cache, name, params, page, serial, pull, limit);
    }

    public abstract ResultItemsModel onLoadParamsData(boolean cache, String url, Map<String, String> params, int page, String serial, boolean pull, int limit);
}
