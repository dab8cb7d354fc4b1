/*
 * Grid of media from one bucket, filtered by a query built from the fragment's arguments.
 * initViews builds the query and initData asks the loader for the first page with it; setupAdapter
 * registers the cell types and bindRecyclerView sets a three-column grid and registers the preview
 * launcher. A click on an image's badge opens a preview of all loaded images starting at the
 * clicked one, and its result scrolls the grid; other clicks on a media cell hand the item to
 * selectMedia.
 */
package cn.quavatro.mediapicker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.component.cell.FooterExtendItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.mediapicker.MediaPreviewActivity;
import cn.quavatro.mediapicker.R;
import cn.quavatro.mediapicker.cell.MediaCoverItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.resources.AppContext;

import common.DataStore;
import app.manager.ServiceLocator;

import app.media2.MediaStoreHelper;

import app.model.media.Image;
import app.model.media.MediaEntity;

import app.cell.SpacerCell;
import app.cell.SubtitleCell;

import resource.ClickGuard;

import app.presenter.DataPresenter;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.media3.BucketListSubscriber;

/**
 * media show fragment.
 */
public class MediaDataFragment extends MediaDataSelectFragment implements ViewSwitcher.ChildEventListener {


    /**
     * Set by the pager adapter only for the first page, and returned as the item list.
     */
    public List selectedItems;
    /**
     * Image-only default filter; initViews replaces it when arguments exist.
     */
    public String query = MediaStoreHelper.SelectionBuilder.imageSelection(null, 0);
    public ActivityResultLauncher<Collection<? extends MediaEntity>> pickerLauncher;


    /**
     * The "where" and "bucket" keys must match the ones read in initViews.
     */
    public static Bundle createArguments(String where, long bucket) {
        Bundle arguments = new Bundle();
        arguments.putString("where", where);
        arguments.putLong("bucket", bucket);
        return arguments;
    }

    public static void scrollToIndex(RecyclerView view, Integer result) {
        // A negative result means no position to show, so the grid stays where it is.
        if (result >= 0) {
            view.scrollToPosition(result);
        }
    }

    @Override
    public List getItemList() {
        return selectedItems;
    }

    @Override
    public void initData() {
        // With no loader nothing is requested; the query is the one built in initViews.
        if (loader != null) {
            loader.requestPage(query, 1, 0, null);
        }
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List selectedItems) {
        this.selectedItems = selectedItems;
    }


    @Override
    public void onChildEvent(ViewPage viewPage, String name, String data) {
        if (loader!=null){
            loader.onChildEvent(viewPage,name,data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // ignore the click while clicks are blocked
        if(ServiceLocator.get(ClickGuard.class).isBlocked())return;
        if (loader == null) return;
        // Item at the clicked adapter position; footer, subtitle and spacer rows share these
        // positions.
        Serializable item = loader.getAdapter().getItem(position);
        if (item == null) return;

        if (holder instanceof MediaCoverItemCell.ViewHolder && item instanceof MediaEntity) {
            // when click image preview, preview image
            if (ServiceLocator.get(ClickGuard.class).isOnView(((MediaCoverItemCell.ViewHolder) holder).typeBadge, x, y)) {
                // The launcher exists only after bindRecyclerView, so until then badge clicks do
                // nothing.
                if (pickerLauncher == null) return;
                // must only give image
                List<MediaEntity> images = new ArrayList<>();
                // Walks every item now in the adapter, keeping images and skipping other rows.
                int count = loader.getAdapter().getItemCount();
                int selectIndex = 0;
                for (int i = 0; i < count; i++) {
                    Serializable data = loader.getAdapter().getItem(i);
                    if (data instanceof Image) {
                        // Identity match gives the clicked image's index among images: with
                        // [video, image A, image B] and B clicked, images is [A, B] and
                        // selectIndex is 1; a clicked non-image leaves 0.
                        if (data == item) {
                            selectIndex = images.size();
                        }
                        images.add((MediaEntity) data);
                    }
                }
                // Stored under MediaPreviewActivity's key before launch so the preview can pick
                // its starting page.
                DataStore.getInstance().put(MediaPreviewActivity.class, "index", selectIndex);
                pickerLauncher.launch(images);
            } else {
                selectMedia((MediaEntity) item);
            }
        }
    }


    @Override
    public void initViews(View layout) {
        super.initViews(layout);
        Bundle bundle = getArguments();
        if (bundle != null) {
            long bid = bundle.getLong("bucket", 0);
            String where = bundle.getString("where", query);
            // With where "X" and bucket 42 the query becomes "X AND bucket_id=42"; bucket 0 keeps
            // where alone, and a missing "where" falls back to the current query.
            query = where + (bid == 0 ? "" : " AND bucket_id=" + bid);
        }
    }

    @Override
    public DataPresenter createDataSource() {
        return new BucketListSubscriber(null);
    }

    @Override
    public void setupAdapter(GodSimpleCellRecyclerAdapter adapter) {
        adapter.addCell(new MediaCoverItemCell());
        adapter.addCell(new FooterExtendItemCell(this));
        adapter.addCell(new SubtitleCell());
        adapter.addCell(new SpacerCell());
    }

    @Override
    public void bindRecyclerView(RecyclerView recycler, GodSimpleCellRecyclerAdapter adapter) {
        // Padding with clipping off keeps a gap around the grid while items still scroll through
        // it.
        int gap = (int) AppContext.getDimension(R.dimen.containerGridPadding);
        recycler.setPadding(gap, gap, gap, gap);
        recycler.setClipToPadding(false);
        recycler.setLayoutManager(new CellGridLayoutManager(getContext(), 3, adapter));
        // The result lambda captures this recycler, so a returned index scrolls the grid bound
        // here.
        pickerLauncher = registerForActivityResult(new MediaPreviewActivity.Contract(), integer -> scrollToIndex(recycler, integer));
    }
}
