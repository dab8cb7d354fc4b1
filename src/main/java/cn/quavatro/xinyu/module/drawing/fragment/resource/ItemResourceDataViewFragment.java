/*
 * Lists resources for one data view, and when a search argument is given it adds a search header
 * and filters by a keyword kept in app storage. buildDataViewBean derives the storage key and
 * reads the search argument. loadData restores the saved keyword, and loadWithSearch appends it to
 * each request as q. A HeaderBean row is put first in cached data and again on refresh. The
 * keyboard search action sets the keyword and refreshes the host.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import toast.Keyboard;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.bean.drawing.HeaderBean;
import cn.quavatro.xinyu.ui.picker.fragment.DataViewMultiplePickerFragment;

import java.util.ArrayList;
import java.util.List;

import app.presenter.DataPresenter;

/*
    资源列表；传入 search 参数时显示搜索头部
 */
public class ItemResourceDataViewFragment extends ResourceDataViewFragment implements TextView.OnEditorActionListener {
    /**
     * The current search text, read from storage on load and replaced by the keyboard search
     * action.
     */
    public String searchKeyword;
    public String searchStorageKey;
    /**
     * Non-empty only when the search argument was passed; it turns on all header handling.
     */
    public String initialSearch;

    @Override
    public void loadData() {
        // Uses searchStorageKey, which buildDataViewBean sets.
        searchKeyword = App.getInstance2().getStorage().getString(searchStorageKey, "");
        super.loadData();
    }

    @Override
    public ResourceListConfig createDataViewAdapter(DataViewBean dataViewBean, StatusRefreshLayout refreshLayout) {
        if (TextUtils.isEmpty(initialSearch)) {
            return super.createDataViewAdapter(dataViewBean, refreshLayout);
        }
        // The config is subclassed so the header search cell is added after the parent's adapter
        // setup.
        return new ResourceListConfig(dataViewBean, refreshLayout, createBeanLoader()) {
            @Override
            public void setupAdapter(GodCellRecyclerAdapter adapter) {
                super.setupAdapter(adapter);
                // 添加header部件并进行初始化关联
                adapter.addCell(new DataViewMultiplePickerFragment.HeaderSearchCell(ItemResourceDataViewFragment.this));
            }
        };
    }

    @Override
    public void onDataLoaded(String action, boolean isCacheData, boolean isPull, List data, List allData) {
        if (isCacheData && !TextUtils.isEmpty(initialSearch)) {
            List<Object> objects = data != null ? data : new ArrayList<>();
            // The header is added only when the first row is not already a HeaderBean, so repeated
            // cache passes don't stack headers.
            if (objects.size() < 1 || !(objects.get(0) instanceof HeaderBean)) {
                objects.add(0, new HeaderBean(initialSearch));
            }
            // An empty keyword is not written, so storage keeps the previous one.
            if (!TextUtils.isEmpty(searchKeyword)) {
                App.getInstance2().getStorage().putString(searchStorageKey, searchKeyword);
            }
        }
    }

    @Override
    public void onPageState(String state, boolean refresh) {
        if (refresh && !TextUtils.isEmpty(initialSearch)) {
            // On refresh, the header row is put back first in the header group and the whole
            // adapter is redrawn.
            getResourcePageHost().getAdapter().getGroup("header").add(0, new HeaderBean(initialSearch));
            getResourcePageHost().getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void loadWithSearch(DataPresenter presenter, String action, boolean isPull, int page, int pageSize, String key) {
        // Example: action list?id=3 with keyword red cup gives list?id=3&q=red%20cup; a null
        // keyword sends an empty q.
        presenter.request(action + "&q=" + Uri.encode(searchKeyword == null ? "" : searchKeyword), isPull, page, pageSize, key);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action is handled; returning false leaves other actions to their
        // default.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 关闭软键盘
            textView.clearFocus();
            Keyboard.hide(textView);
            // The new keyword is used on the next request, which is started here by refreshing the
            // host when one exists.
            searchKeyword = textView.getText().toString();
            if (getResourcePageHost() != null) {
                getResourcePageHost().refresh();
            }
            return true;
        }
        return false;
    }

    @Override
    public DataViewBean buildDataViewBean() {
        DataViewBean bean = super.buildDataViewBean();
        // Example: a bean key of 12 gives item_12_search_key, so each data view keeps its own
        // keyword.
        searchStorageKey = "item_" + bean.getKey() + "_search_key";
        Bundle args = getArguments();
        initialSearch = args != null ? args.getString("search", null) : null;
        return bean;
    }
}
