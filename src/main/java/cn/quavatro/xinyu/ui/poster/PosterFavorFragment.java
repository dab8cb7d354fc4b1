/*
 * Shows the posters the user has favourited in a selectable grid, filtered by one favourite bucket
 * or by none, and lets the user open, remove or batch-remove posters and edit or delete the
 * current bucket. The bucket field drives most of it: requestData appends its id or -1 to the load
 * address, updateTitle shows its name, and refreshBatchButton decides whether the manage button
 * shows. Picking a bucket, a matching fragment result or deleting the bucket all go through
 * accept, which stores the bucket and resets the data view. Poster deletes run on the io scheduler
 * and report to BucketRefreshObserver.
 */
package cn.quavatro.xinyu.ui.poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import favor.FavorBucketPopup;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import app.data.source.SelectDataView;
import app.config2.UserDataHelper;
import app.drawable.RoundRectDrawable;
import app.font2.FontManager;
import app.menu.ViewSwitcher;
import app.toast.Alerts;
import app.util.Consumer;

import statusviews.StatusViewFactory;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.module.cell.poster.PosterSelectItemCell;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.common.widget.ImageTextView;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketEditDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

import app.observer.BaseObserver;
import app.observer.ReferenceObserver;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import guidepage.FavorGuide;


import ui.guide.GuideManager;

import app.presenter.DataPresenter;

import loader.FavorDataPresenter;

/**
 * Serves as its own popup dismiss listener, as the listener for "favor_bucket" fragment results,
 * and as the consumer passed to FavorBucketPopup.
 */
public class PosterFavorFragment extends SelectViewFragment implements PopupWindow.OnDismissListener, FragmentResultListener, Consumer<FavorBucketBean> {

    /**
     * Currently shown bucket; null means all favourites. It is kept across state saves under the
     * store key "bucket".
     */
    public FavorBucketBean bucket;
    /**
     * Set in onViewCreated2 so that a later successful load shows the favourites guide; cleared as
     * soon as the guide is shown.
     */
    public boolean pendingOpen = false;

    @Override
    public void initStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        // The empty page takes already resolved strings and has no action, while the error page
        // below passes resource ids plus a reload button tagged "reload".
        viewSwitcher.addPage("empty",
                StatusViewFactory.createWithText(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty,
                        AppContext.getString(R.string.string_status_title_not_favor),
                        AppContext.getString(R.string.string_status_text_not_favor)
                ));
        viewSwitcher.addPage("error",
                StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                        R.string.string_status_title_load_favor_error, R.string.string_status_text_empty,
                        R.string.string_reload, "reload"
                ));
    }

    @Override
    public DataPresenter createPresenter() {
        return new FavorDataPresenter();
    }

    @Override
    public void initViews(@Nullable String curKey, @Nullable ViewGroup top, @Nullable ViewGroup bottom) {
        // The text colour -1 is an int with all bits set, which is opaque white. Because it is not
        // 0, createIconButton uses it as is. The tag "remove" is what onCellButtonClick checks.
        View remove = createIconButton(top, R.string.string_icon_remove, "remove", -1, AppContext.getColor(R.color.colorAlertError));
        remove.setOnClickListener(this);
    }


    @Override
    public void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView recycler, View item,
                                   RecyclerView.ViewHolder holder, int position, float x, float y) {
        Serializable data = adapter.getItem(position);
        // Taps on null items, on other kinds of cell, or on data that is not a PosterBean are
        // ignored.
        if (data == null || !(holder instanceof PosterSelectItemCell.ViewHolder) || !(data instanceof PosterBean)) {
            return;
        }
        // A tap whose x and y fall inside the cell's more view opens the per-item menu instead of
        // the editor.
        if (ServiceLocator.get(ClickGuard.class)
                .isInView(((PosterSelectItemCell.ViewHolder) holder).more, x, y)) {
            showItemMenu(adapter, position, (PosterBean) data);
            return;
        }

        // Any other tap opens the drawing editor with this poster as its source.
        DrawingEditerActivity.Builder.create(getContext(), PosterSource.source_by_poster((PosterBean) data))
                .start(getContext());
    }

    @Override
    public void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View button) {
        switch (button.getId()) {
            // Tapping the title switches it to the up arrow and opens the bucket popup anchored to
            // the title's parent. This fragment is passed both as the dismiss listener, whose
            // onDismiss restores the down arrow, and as the consumer of the chosen bucket.
            case R.id.title:
                updateTitle(true);
                new FavorBucketPopup(getContext())
                        .setDismissListener(this)
                        .show((View) button.getParent(), this);
                break;
            default:
                if ("remove".equals(button.getTag())) {
                    // getSelectedPosterIds runs here on the main thread while just() is built, so
                    // the selected cells leave the adapter at once; only the database deletes run
                    // on io. The map yields the count of ids, and the observer only uses the
                    // emission to run its empty check.
                    Observable.just(getSelectedPosterIds(adapter))
                            .subscribeOn(Schedulers.io())
                            .map(posterIds -> {
                                for (Long id : posterIds) {
                                    UserDataHelper.getInstance().deleteTemplateFavorite(id);
                                }
                                return posterIds.length;
                            }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BucketRefreshObserver(getDataView()));
                    // Select mode ends straight away, without waiting for the deletes.
                    presenter.setSelectMode(adapter, false);
                }
                break;
        }
    }

    /**
     * Handles the single-item "remove" menu. The data view is held weakly so an open dialog does
     * not keep it alive. posterId holds the poster id that showItemMenu passes in.
     */
    public static class FavorRemoveListener implements ItemMenuDialogFragment.ItemClickListener {

        public final WeakReference<SelectDataView> viewRef;
        public final long posterId;
        /**
         * Adapter position of the tapped item. A negative value skips the on-screen removal, but
         * the favourite is still deleted.
         */
        public final int position;

        public FavorRemoveListener(SelectDataView view, long posterId, int position) {
            this.viewRef = view == null ? null : new WeakReference<>(view);
            this.posterId = posterId;
            this.position = position;
        }

        @Override
        public void onItemClick(View item, boolean cancel, String key) {
            if (cancel) {
                return;
            }
            SelectDataView view = viewRef == null ? null : viewRef.get();
            GodCellRecyclerAdapter adapter = view == null ? null : view.getCellAdapter();
            // If the data view has been collected, the adapter is missing, or the poster id is
            // below 1, the failure alert is shown and nothing is removed.
            if (adapter == null || posterId < 1) {
                Alerts.showErrorRes(null, R.string.string_poster_favor_get_failure, 0);
                return;
            }

            if ("remove".equals(key)) {
                if (position >= 0) {
                    // pollItem(position, true) takes the cell out before the delete finishes. The
                    // observer then resets the view if this left the data group empty.
                    adapter.pollItem(position, true);
                }
                Observable.just(posterId)
                        .subscribeOn(Schedulers.io())
                        .map(id -> UserDataHelper.getInstance().deleteTemplateFavorite(id))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BucketRefreshObserver(view));
            }
        }
    }

    @Override
    public void acceptEntry(String tag, FavorBucketBean data) {
        // The popup's "add" entry opens the bucket editor with no bucket instead of switching
        // buckets. Any other tag switches to the given bucket, and a null bucket means all
        // favourites.
        if ("add".equals(tag)) {
            DialogManager.getInstance()
                    .getDialog(getClass().getName(), FavorBucketEditDialogFragment.class)
                    .showWithBucket(getParentFragmentManager(), null);
            return;
        }
        this.accept(data);
    }

    @Override
    public void accept(FavorBucketBean favorBucketBean) {
        // Order matters here: the title and the batch button read bucket, and reset comes last.
        // Any load it triggers therefore reaches requestData with the new bucket id.
        this.bucket = favorBucketBean;
        updateTitle(false);
        refreshBatchButton();
        this.getDataView().reset();
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Only a "favor" command whose id equals the current bucket's id re-accepts that same
        // bucket, which refreshes the title, the button and the list. With no bucket selected
        // nothing happens, and a missing id reads as 0.
        if ("favor".equals(result.getString("cmd"))
                && this.bucket != null
                && result.getLong("id", 0) == this.bucket.getId() ) {
            this.accept(this.bucket);
        }
    }

    @Override
    public void onDismiss() {
        updateTitle(false);
    }

    @Override
    public void onDataLoaded(String page, boolean append, boolean silent, List result, List error) {
        super.onDataLoaded(page, append, silent, result, error);
        // Only appended pages refresh the batch button and may show the guide.
        if (append && this.presenter != null) {
            refreshBatchButton();
            FragmentActivity activity = getActivity();
            // If no activity is attached, pendingOpen stays set and the guide is tried again on
            // the next qualifying load. Once shown, it is not shown again for this view.
            if (pendingOpen && activity != null) {
                pendingOpen = false;
                ServiceLocator.get(GuideManager.class)
                        .show(activity, getView(), FavorGuide.class, 1, null);
            }
        }
    }

    @Override
    public void onDataLoadError(String page, boolean append, int index, String error) {
        super.onDataLoadError(page, append, index, error);
        if (append && this.presenter != null) {
            refreshBatchButton();
        }
    }

    @Override
    public void onDataStatus(String type, boolean success) {
        super.onDataStatus(type, success);
        // Same guide logic as onDataLoaded, triggered by a successful status instead of an
        // appended page. Whichever comes first clears pendingOpen.
        if (success && this.presenter != null) {
            refreshBatchButton();
            FragmentActivity activity = getActivity();
            if (pendingOpen && activity != null) {
                pendingOpen = false;
                ServiceLocator.get(GuideManager.class)
                        .show(activity, getView(), FavorGuide.class, 1, null);
            }
        }
    }

    @Override
    public void onViewCreated2(View containerView) {
        super.onViewCreated2(containerView);
        this.pendingOpen = true;
        presenter.getTitleView().getPaint().setFakeBoldText(true);
        // Title taps reach onClick, which hands them to super because only the batch button is
        // handled there.
        presenter.getTitleView().setOnClickListener(this);
        FontManager.getInstance().setTypefaceAsync(presenter.getTitleView(), "common");
        presenter.setBatchText(getString(R.string.string_manage));
        updateTitle(false);
        // Because this fragment is the lifecycle owner, results posted under "favor_bucket" on the
        // parent fragment manager are delivered to onFragmentResult while it is at least started.
        getParentFragmentManager().setFragmentResultListener("favor_bucket", this, this);
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> store) {
        // The bucket may be null; it is stored as is.
        store.put("bucket", this.bucket);
        return super.onSaveState(outState, store);
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> store) {
        // The bucket is read back only when super reports a successful restore. An exception while
        // casting or refreshing is swallowed, and true is still returned.
        if (super.onRestoreState(bundle, store)) {
            try {
                this.bucket = (FavorBucketBean) store.get("bucket");
                updateTitle(false);
                refreshBatchButton();
            } catch (Exception exception) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void requestData(DataPresenter presenter, String url, boolean first, int page, int pageSize, String last) {
        if (presenter != null) {
            // The bucket id, or -1 for all favourites, is appended to url. For a url ending in
            // "fid=", such as the one in getDataViewBean, bucket id 7 gives a key ending "fid=7",
            // and no bucket gives "fid=-1".
            presenter.load(new StringBuilder().append(url).append(this.bucket == null? -1 : this.bucket.getId()).toString(), first, page, pageSize, last);
        }
    }

    @Override
    public DataViewBean getDataViewBean() {
        return new DataViewBean("favor", AppContext.getString(R.string.string_favor_bucket), "dataloader://execute/user_favor_poster?dtype=poster&fid=", new int[]{60, 32}, false, true, true, 2, true, null, getString(R.string.string_load_bottom_hint), -1);
    }

    /**
     * Builds one icon-font button with a rounded background, adds it to parent and returns it. A
     * colour argument of 0 selects the colorPrimary text or the colorAccent background default.
     */
    public View createIconButton(@NonNull ViewGroup parent, @StringRes int iconId, String tag, int normalTextColor, int bgColor) {
        ImageTextView tv = new ImageTextView(parent.getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Padding is 2 units across and 1.3 units down, where one unit is dpToPx(10). With
        // dpToPx(10) = 30 that gives 60px left and right and 39px top and bottom, with the
        // vertical value truncated.
        tv.setPadding(DisplayUtils.dpToPx(10) * 2, (int) (DisplayUtils.dpToPx(10) * 1.3f), DisplayUtils.dpToPx(10) * 2, (int) (DisplayUtils.dpToPx(10) * 1.3f));
        tv.setTag(tag);
        tv.setFont("iconfont");
        tv.setTextSize(14);
        tv.setText(iconId);
        tv.setTextColor(normalTextColor == 0 ? AppContext.getColor(R.color.colorPrimary) : normalTextColor);
        tv.setBackgroundDrawable(new RoundRectDrawable(2.1474836E09F, bgColor == 0 ? AppContext.getColor(R.color.colorAccent) : bgColor, (DisplayUtils.dpToPx(10) / 5.0f),  (DisplayUtils.dpToPx(10) / 10.0f), (DisplayUtils.dpToPx(10) / 10.0f), 0x28000000));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every margin is 0.8 of the same unit, so 24px when dpToPx(10) is 30.
        params.bottomMargin = (int) (DisplayUtils.dpToPx(10) * 0.8f);
        params.topMargin = (int) (DisplayUtils.dpToPx(10) * 0.8f);
        params.rightMargin = (int) (DisplayUtils.dpToPx(10) * 0.8f);
        params.leftMargin = (int) (DisplayUtils.dpToPx(10) * 0.8f);
        parent.addView(tv, params);
        return tv;
    }

    public void refreshBatchButton() {
        // The manage button shows only outside select mode and for a bucket with an id above 0. It
        // is hidden for all favourites, when there is no data view, and while selecting.
        if (getDataView() != null && !getDataView().getCellAdapter().isSelectMode() && this.bucket != null && this.bucket.getId() > 0) {
            presenter.setBatchVisible(true);
        } else {
            presenter.setBatchVisible(false);
        }
    }

    public void updateTitle(boolean showIcon) {
        // The title is the bucket name or the all-favourites string, then a space, then an up
        // arrow while the popup is open or a down arrow otherwise.
        String title = bucket == null ? getString(R.string.string_favor_all) : bucket.getName();
        presenter.setTitle(new StringBuilder()
                .append(title).append(" ")
                .append(getString(showIcon ? R.string.icon_common_more_up : R.string.icon_common_more_down))
                .toString());
    }

    @Override
    public void onClick(View view) {
        // The batch button opens the edit and delete menu only for a bucket with a positive id;
        // for all favourites the tap is consumed with no effect.
        if (R.id.batch == view.getId()) {
            if (this.bucket != null && this.bucket.getId() > 0) {
                List<ItemMenuDialogFragment.MenuItem> menuList = new ArrayList<>();
                menuList.add(new ItemMenuDialogFragment.MenuItem("edit", "编辑收藏夹"));
                menuList.add(new ItemMenuDialogFragment.MenuItem("delete", "删除收藏夹"));
                DialogManager.getInstance()
                        .getDialog(getClass().getName(), ItemMenuDialogFragment.class)
                        .showMenu(getParentFragmentManager(), menuList, new BucketMenuListener(this));
            }
            return;
        }
        super.onClick(view);
    }

    public final void showItemMenu(SelectCellRecyclerAdapter adapter, int position, PosterBean posterBean) {

        // 菜单
        List<ItemMenuDialogFragment.MenuItem> menuList = new ArrayList<>();
        menuList.add(new ItemMenuDialogFragment.MenuItem("remove", getString(R.string.string_remove)));

        // The menu opens only for posters with a positive id. The listener captures the data view,
        // the id and the adapter position as they are at this moment.
        if (menuList.size() > 0 && posterBean.getId() > 0) {
            DialogManager.getInstance().getDialog(getClass().getName(), ItemMenuDialogFragment.class);
            ItemMenuDialogFragment.showMenu(getParentFragmentManager(), menuList, new FavorRemoveListener(getDataView(), posterBean.getId(), position));
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the dialogs kept under this class name, the same key that every getDialog call
        // here uses.
        DialogManager.getInstance().release(getClass().getName());
        super.onDestroyView();
    }

    /**
     * Runs the same empty check whether the delete succeeds or fails: the data view is reset only
     * when its "data" group has no items left, and a partly emptied list is kept as is.
     */
    public static class BucketRefreshObserver extends ReferenceObserver<SelectDataView, Object> {
        public BucketRefreshObserver(SelectDataView view) {
            super(view);
        }
        @Override
        public void onReferenceNext(SelectDataView view, Object o) {
            refreshIfEmpty(view);
        }

        @Override
        public void onReferenceError(SelectDataView view, Throwable e) {
            refreshIfEmpty(view);
        }

        public final void refreshIfEmpty(SelectDataView view) {
            GodCellRecyclerAdapter adapter = view.getCellAdapter();
            if (adapter != null && adapter.getGroup("data").size() < 1) {
                view.reset();
            }
        }
    }

    public static class BucketMenuListener implements ItemMenuDialogFragment.ItemClickListener {
        /**
         * A weak reference means a menu dialog left open does not keep the fragment reachable.
         */
        public final WeakReference<PosterFavorFragment> fragmentRef;

        public BucketMenuListener(PosterFavorFragment fragment) {
            this.fragmentRef = fragment == null ? null : new WeakReference<>(fragment);
        }

        @Override
        public void onItemClick(View item, boolean cancel, String key) {
            PosterFavorFragment fragment = fragmentRef.get();
            // The tap is ignored when cancelled, when the fragment is gone, or when its bucket is
            // missing or has an id below 1.
            if (cancel || fragment == null || PosterFavorFragment.getBucket(fragment) == null || PosterFavorFragment.getBucket(fragment).getId() < 1) {
                return;
            }

            if ("edit".equals(key)) {
                DialogManager.getInstance()
                        .getDialog(fragment.getClass().getName(), FavorBucketEditDialogFragment.class)
                        .showWithBucket(fragment.getParentFragmentManager(), PosterFavorFragment.getBucket(fragment));
            } else if ("delete".equals(key)) {
                // The folder delete is subscribed on io with no main-thread step. The success
                // alert and the switch to all favourites through accept(null) happen immediately
                // rather than after the delete.
                Observable.just(PosterFavorFragment.getBucket(fragment).getId())
                        .subscribeOn(Schedulers.io())
                        .map(bucketId -> UserDataHelper.getInstance().deleteFolder(bucketId))
                        .subscribe(new BaseObserver());
                Alerts.showInfo(null, R.string.string_favor_delete_success, 0);
                fragment.accept(null);
            }

        }
    }

    /**
     * Static accessor for the bucket, used by BucketMenuListener.
     */
    public static FavorBucketBean getBucket(PosterFavorFragment fragment) {
        return fragment.bucket;
    }

    /**
     * Removes every selected item from the adapter and returns the ids of those that are
     * PosterBeans. The indexes are walked from last to first so that, for an ascending list such
     * as [1, 4], removing 4 first leaves index 1 on the same item. Items are polled without
     * notifying, and the adapter is refreshed once at the end. With nothing selected the result is
     * an empty array.
     */
    public final Long[] getSelectedPosterIds(@NonNull SelectCellRecyclerAdapter adapter) {
        List<Integer> indexList = adapter.getSelectedIndexes();
        List<Long> removeIds = new ArrayList<>();
        for (int i = indexList.size() - 1; i >= 0; i--) {
            Object removeItem = adapter.pollItem(indexList.get(i), false);
            if (removeItem != null && removeItem instanceof PosterBean) {
                removeIds.add(((PosterBean) removeItem).getId());
            }
        }
        adapter.notifyDataSetChanged();
        return removeIds.size() > 0 ? removeIds.toArray(new Long[removeIds.size()]) : new Long[0];
    }
}
