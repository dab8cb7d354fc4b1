/*
 * Shows saved slicer records as a paged list loaded from a local SlicerRecordDb, with one cell
 * type that displays each record's thumbnail. Tapping a cell's more button, or long-pressing the
 * cell, offers a single delete action. Tapping elsewhere on the cell opens the export page with
 * that record's thumbnail and part files. Deleting removes the database row first and only then
 * its files and content uris, and the row leaves the adapter only after that succeeds. The
 * database belongs to dataProvider, which also serves as the presenter, and is closed in
 * onDestroy.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.module.dataview.SelectItemDataViewFragment;

import app.data.source.SelectDataView;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;
import app.toast.Alerts;

import statusviews.StatusViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.manager.DialogManager;

import resource.ClickGuard;

import app.display.DisplayUtils;

import slicer.SlicerRecordDb;

import app.presenter.DataPresenter;

import datasource.BaseDataSource;

import app.menu.ViewSwitcher;

import slicerbean.SlicerRecord;

import app.manager.ServiceLocator;

public class SlicerRecordFragment extends SelectItemDataViewFragment implements View.OnClickListener {

    /**
     * Returned by createPresenter and passed into createDataView, so the list and deleteRecord go
     * through the same store instance.
     */
    public final RecordDataSource dataProvider = new RecordDataSource();

    /**
     * Loads records from the local store. Each call asks for 30, with page passed as the second
     * argument.
     */
    public static class RecordDataSource extends BaseDataSource {

        public final SlicerRecordDb store = new SlicerRecordDb();

        /**
         * Only page is used; pageSize and the other arguments are ignored. When the query gives
         * null or an empty list, the model keeps code 1 and carries no data; otherwise it has code
         * 0 and the records.
         */
        @Override
        public ResultItemsModel onLoadData(boolean cache, String url, int page, String serial, boolean pull, int pageSize) {
            ResultItemsModel model = new ResultItemsModel();
            model.setCode(1);
            ArrayList<SlicerRecord> records = store.queryRecords(30, page);
            if (records != null && records.size() > 0) {
                model.setCode(0);
                model.setData(records);
            }
            return model;
        }
    }


    /**
     * Returns false and touches no files when the row cannot be deleted. After a successful row
     * delete, the results of the file deletes are ignored. Each content uri is deleted inside its
     * own try, so a failing uri neither stops the rest nor changes the true result.
     */
    public final boolean deleteRecord(SlicerRecord item) {
        if (dataProvider.store.deleteRecord(item.getId())) {

            new File(item.getThumb()).delete();
            for (String part : item.getParts()) {
                new File(part).delete();
            }

            ContentResolver contentResolver = getContext().getContentResolver();
            for (String uri : item.getUris()) {
                try {
                    contentResolver.delete(Uri.parse(uri), null, null);
                } catch (Exception e) {

                }
            }
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Only the "del" tag acts, and it is the only menu item built in onItemClick. position is the
     * one captured when the menu opened.
     */
    public final void onDeleteMenuSelected(SelectCellRecyclerAdapter adapter, int position, SlicerRecord item, View view, boolean checked, String tag) {
        if ("del".equals(tag)) {
            // The row leaves the list and the success message shows only when deleteRecord succeeds.
            if (deleteRecord(item)) {
                adapter.pollItem(position, true);
                Alerts.showInfo(this.getActivity(), R.string.string_delete_success, 0);
            }
        }
    }

    /**
     * Long-press counterpart of onDeleteMenuSelected. item arrives as Object and is cast here,
     * after onLongClick has checked it with instanceof.
     */
    public final void onDeleteLongPressSelected(SelectCellRecyclerAdapter adapter, int position, Object item, View view, boolean checked, String tag) {
        if ("del".equals(tag)) {
            if (deleteRecord((SlicerRecord) item)) {
                adapter.pollItem(position, true);
                Alerts.showInfo(this.getActivity(), R.string.string_delete_success, 0);
            }
        }
    }

    /**
     * Does nothing when the host activity is not a FragmentHandlerActivity, so the export page
     * opens only inside such an activity.
     */
    public void showFragment(Fragment fragment, boolean showAnimation) {
        if (this.getActivity() instanceof FragmentHandlerActivity) {
            ((FragmentHandlerActivity) this.getActivity()).pushFragment(fragment, showAnimation);
        }
    }


    /**
     * Adds an empty page with no action and an error page whose button carries the "reload" tag.
     */
    @Override
    public void initStatusViews(@NonNull ViewSwitcher switcher) {
        super.initStatusViews(switcher);
        // 切页
        switcher.addPage("empty", StatusViewFactory.create(
                R.layout.status_common_view_page, 0, R.drawable.ic_status_empty,
                0, R.string.string_cut_record_empty, 0, "")
        );
        switcher.addPage("error", StatusViewFactory.create(
                R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                R.string.string_msg_data_load_error, R.string.string_status_text_empty,
                R.string.string_reload, "reload")
        );
    }

    /**
     * The store lives as long as the fragment rather than its view, so it is closed here and not
     * in onDestroyView.
     */
    @Override
    public void onDestroy() {
        dataProvider.store.close();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_slicer_record_fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        view.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public DataPresenter createPresenter() {
        return dataProvider;
    }

    @Override
    public DataViewBean createDataViewBean() {
        return new DataViewBean(
                "slicer_record",
                "record", "record",
                new int[]{},
                false, true, false, 2, true,
                getResources().getString(R.string.string_cut_record_empty),
                "没有更多数据~~",
                1
        );
    }

    @Override
    public SelectDataView createDataView(DataViewBean bean, StatusRefreshLayout swipeRefreshLayout) {
        // Only SlicerRecordItemCell is registered, and this fragment receives item clicks and long
        // presses through setOnItemListener.
        SelectDataView dataView = new SelectDataView(bean, swipeRefreshLayout, this.createPresenter(), new ItemCell[]{new SlicerRecordItemCell()});
        dataView.setOnItemListener(this);
        return dataView;
    }

    public void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                goBack();
                break;
            }
            default: {
            }
        }
    }


    /**
     * Returns early on fast repeat taps, a missing adapter, non-record data or another holder
     * type. Inside a record cell the touch point decides: within moreView it opens the delete
     * menu, and anywhere else it opens the export page.
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float xs, float ys) {

        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }

        SelectCellRecyclerAdapter adapter = getDataView() == null ? null : getDataView().getCellAdapter();
        if (adapter == null) {
            return;
        }

        Object data = adapter.getItem(position);
        if (!(data instanceof SlicerRecord)) {
            return;
        }

        if (holder instanceof SlicerRecordItemCell.ViewHolder) {

            SlicerRecord item = (SlicerRecord) data;

            if (ServiceLocator.get(ClickGuard.class).isTouchInView(((SlicerRecordItemCell.ViewHolder) holder).moreView, xs, ys)) {
                List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
                items.add(new ItemMenuDialogFragment.MenuItem("del", getString(R.string.string_delete), getResources().getColor(R.color.titleTextColor), true));
                ItemMenuDialogFragment dialog = DialogManager.getInstance().get(null, ItemMenuDialogFragment.class);
                ItemMenuDialogFragment.showMenu(getParentFragmentManager(), items, (menuView, checked, tag) -> onDeleteMenuSelected(adapter, position, item, menuView, checked, tag));

            } else {

                Fragment fragment = new SlicerExportPageFragment();
                // Opens the same export page that SlicerPageFragment opens after an export, here
                // pushed with animation through showFragment.
                fragment.setArguments(SlicerExportPageFragment.buildArguments(Uri.fromFile(new File(item.getThumb())).toString(), (ArrayList<String>) item.getParts(), null));
                this.showFragment(fragment, true);

            }
        }
    }


    /**
     * Returning true marks the long press as consumed. A missing adapter or non-record data
     * returns false, and other holder types fall back to the superclass.
     */
    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float xs, float ys) {

        SelectCellRecyclerAdapter adapter = getDataView() == null ? null : getDataView().getCellAdapter();
        if (adapter == null) {
            return false;
        }

        Object data = adapter.getItem(position);
        if (!(data instanceof SlicerRecord)) {
            return false;
        }

        if (holder instanceof SlicerRecordItemCell.ViewHolder) {
            List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
            items.add(new ItemMenuDialogFragment.MenuItem("del", getString(R.string.string_delete), getResources().getColor(R.color.titleTextColor), true));
            ItemMenuDialogFragment dialog = DialogManager.getInstance().get(null, ItemMenuDialogFragment.class);
            ItemMenuDialogFragment.showMenu(getParentFragmentManager(), items, (menuView, checked, tag) -> onDeleteLongPressSelected(adapter, position, data, menuView, checked, tag));
            return true;
        } else {
            return super.onLongClick(parent, view, holder, position, xs, ys);
        }
    }

    /**
     * 列表项
     */
    public static class SlicerRecordItemCell extends ItemCell<SlicerRecord, SlicerRecordItemCell.ViewHolder> implements ImageLoaderHost {

        @Override
        public ImageLoader getImageLoader() {
            return ImageLoaderProvider.getLoader(this);
        }

        /**
         * getRatio() is divided by 100 before loading, so 75 gives 0.75. An empty thumb path loads
         * a null uri.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, SlicerRecord item, int position) {
            getImageLoader().loadUriWithRatio(
                    holder.thumbView,
                    TextUtils.isEmpty(item.getThumb()) ? null : Uri.fromFile(new File(item.getThumb())),
                    item.getRatio() / 100f,
                    false
            );
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder((ViewGroup) ItemCell.ViewHolder.inflate(parent, R.layout.cell_item_poster_edit_select_view));
        }

        public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {

            public static final int spacing = DisplayUtils.dp2px(6f);
            public ImageView thumbView;
            public View selectView;
            public View moreView;

            /**
             * The thumbnail view is built in code and inserted at index 0, ahead of the layout's
             * own children. Its margins are 6dp in pixels, and its elevation uses integer
             * division, so 18px / 3 = 6px. Both overlay views start hidden until
             * onUpdateSelectStatus runs.
             */
            public ViewHolder(@NonNull ViewGroup itemView) {
                super(itemView);
                this.selectView = itemView.findViewById(R.id.select);
                this.moreView = itemView.findViewById(R.id.more);
                this.thumbView = App.getInstance2().getResourceCache().createViewWithPlaceholder(itemView, -1, -1, -1, spacing);
                this.thumbView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
                this.thumbView.setElevation(spacing / 3);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                itemView.addView(this.thumbView, 0, layoutParams);
                this.selectView.setVisibility(View.GONE);
                this.moreView.setVisibility(View.GONE);
            }

            /**
             * After any call exactly one overlay is visible: the select mark for a selected item,
             * otherwise the more button that onItemClick hit-tests. canClick is not used.
             */
            @Override
            public void onUpdateSelectStatus(boolean isSelected, boolean canClick) {
                if (isSelected) {
                    selectView.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                } else {
                    selectView.setVisibility(View.GONE);
                    moreView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
