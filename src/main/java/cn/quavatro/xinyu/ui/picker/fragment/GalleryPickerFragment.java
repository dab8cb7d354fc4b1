/*
 * Shows a searchable grid of remote photos in four columns, with a search field in a header cell.
 * initData and the header's search action both go through searchResources. That method builds the
 * request path and a JSON parameter from the query and hands them to the LoadMoreController; it
 * returns early when the query matches the previous one. Tapping a ResourceImageBean passes its
 * resource Uri as an image Material to the callback inherited from PickerFragment.
 */
package cn.quavatro.xinyu.ui.picker.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.HeaderBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;

import app.drawing.cell.HeaderCell;
import app.drawing.edit.LoadMoreController;
import toolkit.KeyboardUtils;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.ServiceLocator;

import app.material.Material;

import org.json.JSONObject;

import resource.ClickGuard;

import resourceloader.ResourceLoadListener;

public class GalleryPickerFragment extends PickerFragment implements CustomRecyclerView.OnLoadListener, TextView.OnEditorActionListener {

    public LoadMoreController recyclerHelper;
    /**
     * Last query sent to the controller. It starts null, so the first call with "" from initData
     * still triggers a load.
     */
    public String lastQuery;

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_background_layer_album_view;
    }

    @Override
    public void initViews(View view) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(null);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        CellGridLayoutManager layoutManager = new CellGridLayoutManager(getContext(), 4, adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);
        adapter.addCellByIndex(71);
        // The header is inflated with attachToRoot false so that it can be handed to HeaderCell
        // rather than added to the RecyclerView directly.
        View header = getLayoutInflater().inflate(R.layout.drawing_cell_item_header_search_view, recyclerView,false);
        adapter.addCell(new HeaderCell(header));
        EditText editText = header.findViewById(R.id.edit);
        editText.setOnEditorActionListener(this);

        this.recyclerHelper = new LoadMoreController<>(recyclerView,adapter,new HeaderBean());
        this.recyclerHelper.setListener(new ResourceLoadListener(this.recyclerHelper));
    }

    @Override
    public void initData() {
        searchResources("");
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int itemIndex, float x, float y) {
        // Once onDestroy has nulled the controller, taps are ignored.
        if (this.recyclerHelper != null) {
            if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
                return;
            }
            Object object = this.recyclerHelper.getAdapter().getItem(itemIndex);
            if (object instanceof ResourceImageBean && this.callback != null) {
                this.callback.accept(Material.createImageResource(((ResourceImageBean) object).getResourceUri()));
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder viewHolder, int itemIndex, float x, float y) {
        return false;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (this.recyclerHelper != null) {
            this.recyclerHelper.resetList();
        }
        this.recyclerHelper = null;
        super.onDestroy();
    }

    // Reloads the list only when the query differs from the last one
    public void searchResources(String query) {
        // query must not be null, because equals is called on it; text from the edit field always
        // gives a String. After destroy, recyclerHelper is null and the search is skipped.
        if (this.recyclerHelper != null && !query.equals(this.lastQuery)) {
            this.lastQuery = query;
            // For query "red car", the path ends with "&limit=36&q=red%20car" and the JSON
            // parameter is {"q":"red car"}.
            StringBuilder builder = new StringBuilder();
            builder.append("app/resources/photo");
            builder.append("?g=unsplash");
            builder.append("&limit=36");
            builder.append("&q=");
            builder.append(Uri.encode(query));
            JSONObject param = new JSONObject();
            try {
                // A failure to build the JSON is ignored, and the request still goes out with
                // whatever the object holds.
                param.put("q", this.lastQuery == null ? "" : this.lastQuery);
            } catch (Exception ignored) {
            }
            this.recyclerHelper.loadPage(builder.toString(),600, 0, param.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        // Only the IME search action is consumed. An identical repeated query causes no reload,
        // because searchResources compares it with lastQuery.
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            view.clearFocus();
            KeyboardUtils.hide(view);
            searchResources(view.getText().toString());
            return true;
        }
        return false;
    }
}
