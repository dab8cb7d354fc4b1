/*
 * Builds a multi-select list on top of SelectViewFragment, with a search header cell as the first
 * row. Pressing search in the header stores the query in the page cache and resets the data view.
 * Every data request then appends the encoded query as a q parameter. On confirm, the selected
 * items that are Serializable are returned to the calling activity in an ArrayList under the
 * "data" extra. The cache key searchKey is derived in getDataViewBean and stays null until that
 * method has run.
 */
package cn.quavatro.xinyu.ui.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.HeaderBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;

import app.data.source.SelectDataView;
import toolkit.KeyboardUtils;
import app.storage.CacheHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.presenter.DataPresenter;

/**
 *  从 DataView 中多选布局
 */
public class DataViewMultiplePickerFragment extends SelectViewFragment implements TextView.OnEditorActionListener {

    /**
     * Current query appended to every request; it is restored from the page cache in loadData and
     * replaced in onEditorAction.
     */
    public String searchText;
    public String searchKey;
    @Override
    public void loadData() {
        // If nothing is cached under searchKey, the query starts as an empty string.
        this.searchText = (String) CacheHelper.getOrDefault(App.getInstance2().getPageCache(), this.searchKey, "");
        super.loadData();
        if (this.presenter != null && getDataView() != null) {
            // Selection mode is switched on again after super.loadData, and only when both the
            // presenter and the data view exist.
            this.presenter.setSelecting(this.getDataView().getCellAdapter(), true);
        }
    }

    @Override
    public void initViews(@Nullable String key, @Nullable ViewGroup header, @Nullable ViewGroup footer) {
    }

    @Override
    public void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View view) {
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Turns on selection mode and shows the confirm button once the base views exist.
        presenter.setSelecting(this.getDataView().getCellAdapter(),true);
        presenter.setConfirmVisible(true);
    }

    @Override
    public SelectDataView createDataView(DataViewBean dataview, StatusRefreshLayout layout) {
        SelectDataView dataView = new SelectDataView(dataview, layout,createPresenter()) {
            @Override
            public void configureAdapter(CustomRecyclerView recyclerView, GodCellRecyclerAdapter adapter) {
                super.configureAdapter(recyclerView, adapter);
                // The search header cell is registered after the base adapter setup; this fragment
                // is its editor listener, so IME actions come back to onEditorAction.
                adapter.addCell(new HeaderSearchCell(DataViewMultiplePickerFragment.this));
            }
        };
        dataView.setDataListener(this);
        return dataView;
    }

    @Override
    public void onSelectConfirm(SelectCellRecyclerAdapter adapter, List<Integer> list) {
        Activity activity = getActivity();
        // Without an attached activity there is nothing to return a result to, so the selection is
        // dropped.
        if (activity == null) {
            return;
        }
        ArrayList<Serializable> result = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Integer index = list.get(i);
            Object object = adapter.getItem(index.intValue());
            // Null items and items that are not Serializable are skipped, because they cannot go
            // into the Intent extra. For example, selected indices [0, 3] where only item 0 is
            // Serializable give a one-element result.
            if (object != null && object instanceof Serializable) {
                result.add((Serializable) object);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {

    }

    @Override
    public void onLoaded(String url, boolean empty, boolean over, List cells, List newItems) {
        // The header is only considered when empty is true and newItems is not null, and only when
        // the "search" argument is non-empty.
        if (empty && newItems != null) {
            Bundle arguments = getArguments();
            String search = null;
            if (arguments != null) {
                search = getArguments().getString("search",null);
            }
            // Puts a search header in front of the loaded items
            if (search != null && !search.isEmpty()) {
                List itemBeanList = cells;
                if (itemBeanList == null) {
                    itemBeanList = new ArrayList<>();
                }
                // A header is inserted only when the first item is not already a HeaderBean, so
                // repeated loads do not stack headers. For example, search "cats" with cells [A,
                // B] becomes [Header("cats"), A, B], and a second call leaves it unchanged.
                if (itemBeanList.size() < 1 || !(itemBeanList.get(0) instanceof HeaderBean)) {
                    itemBeanList.add(0, new HeaderBean(search));
                }
            }
        }
    }

    public static class HeaderSearchCell extends ItemCell<HeaderBean, HeaderSearchCell.SearchViewHolder> {

        public TextView.OnEditorActionListener editorListener;

        public HeaderSearchCell(TextView.OnEditorActionListener editorListener) {
            this.editorListener = editorListener;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, HeaderBean item, int index) {
            // The listener is attached both when the holder is created and on every bind. The
            // header's param becomes the field's hint.
            holder.editText.setOnEditorActionListener(this.editorListener);
            holder.editText.setHint(item.getParam());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new SearchViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_header_search_view))
                    .withEditorListener(this.editorListener);
        }

        public static class SearchViewHolder extends ItemCell.ViewHolder {
            public EditText editText;
            public SearchViewHolder(@NonNull View itemView) {
                super(itemView);
                this.editText = itemView.findViewById(R.id.edit);
            }
            public SearchViewHolder withEditorListener(TextView.OnEditorActionListener editorListener) {
                this.editText.setOnEditorActionListener(editorListener);
                return this;
            }
            @Override
            public boolean isSpanFull() {
                // Returns true for every search header holder.
                return true;
            }
        }
    }

    @Override
    public void onRequestData(DataPresenter presenter, String url, boolean empty, int timeout, int retry, String tag) {
        // The query is URI-encoded and appended after '&', so the url is expected to already hold
        // a query part. For example, "list?p=1" with searchText "a b" requests "list?p=1&q=a%20b".
        presenter.request(url + "&q=" + (this.searchText == null ? "" : Uri.encode(this.searchText)), empty, timeout, retry, tag);
    }

    @Override
    public DataViewBean getDataViewBean() {
        DataViewBean dataViewBean = super.getDataViewBean();
        // The key depends on the data view's key, so each data view keeps its own cached query.
        this.searchKey = "gallery_" + dataViewBean.getKey() + "_search_key";
        return dataViewBean;
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        // Only the search action is handled. It hides the keyboard, saves the query to the page
        // cache and resets the data view. Returning true consumes the action; any other action
        // returns false.
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            view.clearFocus();
            KeyboardUtils.hide(view);
            this.searchText = view.getText().toString();
            App.getInstance2().getPageCache().put(searchKey, this.searchText, 0L);
            this.getDataView().reset();
            return true;
        }
        return false;
    }


}
