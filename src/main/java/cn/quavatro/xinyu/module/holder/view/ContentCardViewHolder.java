/*
 * Runs a pager of poster cards. shareCard fetches the cards on an IO thread through request, load
 * and convert steps and reports progress along the way. This holder receives the list as its own
 * Observer on the main thread, fills the adapter and switches the status layout between content,
 * "empty" and "error". The page callbacks keep currentIndex up to date, and the download, share
 * and edit buttons use it to pick their card; the "more" view is shown near the last page. release
 * unregisters the pager callback, disposes any load and drops the host.
 */
package cn.quavatro.xinyu.module.holder.view;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.drawing2.Layer;
import app.drawing2.LayerListener;
import app.export.PosterExportObserver;
import app.export.ShareImageObserver;
import app.menu.ViewSwitcher;
import app.poster.PosterCardsRequest;
import app.poster.PosterContentConverter;
import app.poster.PosterDataLoader;
import app.toast.Alerts;
import app.ui.host.ViewHost;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterContentBean;
import cn.quavatro.xinyu.ui.adapter.PosterContentCardAdapter;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.holder.poster.transformer.PosterCustomTransformer2;

import statusviews.StatusViewFactory;

import app.settings.SettingsStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import image.ImageExporter;
import app.mapper.ResultMapper;

import app.state.Stateful;

import resource.ClickGuard;

import resource.ResourceGroups;




import progress.ProgressCallback;

public class ContentCardViewHolder extends ViewPager2.OnPageChangeCallback implements Observer<List<PosterContentBean>>, View.OnClickListener, Stateful, LayerListener {

    public ViewHost host;
    /**
     * This is the subscription of the current load. onSubscribe sets it, and onComplete or onError
     * clears it without disposing. shareCard and release dispose it while it is still live.
     */
    public Disposable disposable;

    public final PosterContentCardAdapter adapter = new PosterContentCardAdapter();

    public View moreView;
    public ViewPager2 pager;
    public ViewSwitcher statusLayout;

    /**
     * This is null whenever it holds no groups; the constructor and setFilter both enforce that.
     */
    public ResourceGroups filter;

    /**
     * This is the selected page as last reported by onPageSelected. It can point past the end
     * after the data shrinks, so onClick checks it against the item count.
     */
    public int currentIndex = 0;

    public ContentCardViewHolder(ViewHost host, ViewSwitcher.ChildEventListener eventListener) {
        this(host, eventListener, null);
    }

    public ContentCardViewHolder(ViewHost host, ViewSwitcher.ChildEventListener eventListener, ResourceGroups filter) {
        this.host = host;
        adapter.setTouchListener(this);
        // A filter with no groups is stored as null, so the rest of the code only has to check for
        // null.
        this.filter = null == filter || !filter.hasGroups() ? null : filter;
        moreView = host.findViewById(R.id.more);
        pager = host.findViewById(R.id.viewPager);
        statusLayout = host.findViewById(R.id.statusLayout);
        pager.setPageTransformer(new PosterCustomTransformer2());
        // This keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(this);
        // The first child of ViewPager2 is its internal RecyclerView, and turning off its
        // overscroll removes the edge glow.
        View child = pager.getChildAt(0);
        if (null != child && child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Each of these ids must exist in the host layout, or setOnClickListener fails on a null
        // view.
        int[] clickIds = new int[]{R.id.id_btn_download, R.id.id_btn_edit, R.id.id_btn_share};
        for (int id : clickIds) {
            host.findViewById(id).setOnClickListener(this);
        }
        //setup status view
        statusLayout.setEventListener(eventListener);
        // The empty page passes 0 and "" where the error page below passes a reload label and the
        // action string "reload".
        statusLayout.addPage("empty", StatusViewFactory.create(
                R.layout.status_common_view_page,
                0,
                R.drawable.ic_status_empty,
                R.string.string_status_title_not_template,
                R.string.string_status_text_not_template,
                0,
                ""));
        statusLayout.addPage("error", StatusViewFactory.create(
                R.layout.status_common_view_page,
                0,
                R.drawable.ic_status_error,
                R.string.string_status_title_load_web_error,
                R.string.string_status_text_load_web_error,
                R.string.string_reload,
                "reload"));
    }

    /**
     * Once host is null, onValueChanged stops forwarding long clicks. The pager reference is kept.
     */
    public void release() {
        adapter.destroy();
        if (null != pager) pager.unregisterOnPageChangeCallback(this);
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        host = null;
        disposable = null;
    }

    public ResourceGroups getFilter() {
        return filter;
    }

    /**
     * The new filter is applied in place to the data of every loaded card, and then the pager is
     * redrawn. A null or groupless filter leaves the current data as it is, so changes made by an
     * earlier filter stay.
     */
    public void setFilter(ResourceGroups filter) {
        if (null == filter || !filter.hasGroups()) {
            filter = null;
        }
        this.filter = filter;
        if (null != this.filter) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                this.filter.applyTo(adapter.getItem(i).getData());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress runs 10 here, 11–60 while loading and 61–99 while converting. An empty type becomes
     * "cards" and an id below 1 becomes 0. The filter in effect at call time is passed to the
     * converter.
     */
    public void shareCard(ProgressCallback progress, String type, long id, String userCode) {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        progress.onProgressStep(10);
        // "app_sharecard" is the seed value handed to the first map.
        Observable.just("app_sharecard")
                .subscribeOn(Schedulers.io())
                .map(new PosterCardsRequest(TextUtils.isEmpty(type) ? "cards" : type, id < 1 ? 0 : id, userCode))
                .map(new PosterDataLoader().withProgress(progress, 11, 60))
                .map(new PosterContentConverter().withProcessor(filter).withProgress(progress, 61, 99))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> state) {
        // State is saved only when the index is not negative and at least one card exists.
        // Returning false tells the caller nothing was stored.
        if (-1 < currentIndex && adapter.getItemCount() >= 1) {
            if (null != statusLayout) {
                state.put("_card_status", statusLayout.status());
            }
            state.put("_card_index", currentIndex);
            state.put("_card_data", (Serializable) adapter.getDatas());
        } else {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(HashMap<String, Serializable> stash) throws Exception {
        // A missing index throws when it is unboxed. Together with the exception below, this is
        // how a failed restore is reported.
        currentIndex = (int) stash.get("_card_index");
        adapter.setDatas((List<PosterContentBean>) stash.get("_card_data"));
        if (null != statusLayout) {
            statusLayout.select((String) stash.get("_card_status"));
        }
        // The throw comes after the data and status have already been applied.
        if (adapter.getItemCount() < 1) throw new Exception();
        if (currentIndex < 0) currentIndex = 0;
        if (null != pager) {
            pager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * A warning appears only for a card without a type or without a positive id. A valid card does
     * nothing.
     */
    public final void showEditError(Context context, PosterContentBean card) {
        if (null == card || null == card.getType() || card.getType().isEmpty() || card.getId() < 1) {
            Alerts.showWarning(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
        }
    }

    /**
     * This handles the storage permission request started from the download button: granted
     * exports a PNG, and a permanent refusal shows a toast.
     */
    public final void onStoragePermissionResult(Context context, PosterContentBean card,
                                                boolean isGranted, List<String> granted, List<String> refuseNow, boolean refuseOver) {
        if (isGranted) {
            exportPng(context, card);
        } else if (refuseOver) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * The share path always exports a JPEG at quality 80. It clones the card data at the
     * drawing_export_min_size setting, which defaults to 1280, and hands the image to
     * ShareImageObserver.
     */
    public final void exportJpeg(Context context, PosterContentBean card) {
        if (null == card || null == card.getType() || card.getType().isEmpty() || card.getId() < 1) {
            Alerts.showWarning(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            return;
        }
        final SettingsStore preferences = SettingsStore.getInstance();
        Observable.just(card.getData().clone(preferences.getInt("drawing_export_min_size", 1280)))
                .subscribeOn(Schedulers.io())
                .map(new ResultMapper())
                .map(new ImageExporter().format(Bitmap.CompressFormat.JPEG).quality(80))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareImageObserver(context));
    }

    /**
     * The download path shows the loading dialog at step 10. It then exports PNG or JPEG depending
     * on drawing_export_png, at the quality set in drawing_export_quality, which defaults to 80.
     */
    public final void exportPng(Context context, PosterContentBean card) {
        if (null == card || null == card.getType() || card.getType().isEmpty() || card.getId() < 1) {
            Alerts.showWarning(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            return;
        }
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if (null != dialog) {
            dialog.onProgressStep(10);
        }
        final SettingsStore preferences = SettingsStore.getInstance();
        Observable.just(card.getData().clone(preferences.getInt("drawing_export_min_size", 1280)))
                .subscribeOn(Schedulers.io())
                .map(new ResultMapper())
                .map(new ImageExporter()
                        .format(preferences.getBoolean("drawing_export_png", false) ?
                                Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                        .quality(preferences.getInt("drawing_export_quality", 80)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterExportObserver());
    }

    @Override
    public boolean onValueChanged(Layer layer, String name) {
        if ("long".equals(name) && null != host) {
            host.onViewAction(pager, "layer_long_click", layer);
        }
        return false;
    }

    @Override
    public void onLayerUpdated(Layer layer) {

    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the previous one are dropped.
        if (ServiceLocator.get(ClickGuard.class).checkClickTooQuick()) {
            return;
        }
        // A null card here means the data is not loaded yet or the index is past the end.
        final PosterContentBean card = currentIndex >= adapter.getItemCount() ? null : adapter.getItem(currentIndex);
        if (null == card) {
            Alerts.showWarning(null, R.string.string_msg_wait_data_loaded, Toast.LENGTH_SHORT);
            return;
        }
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.id_btn_download:
                // On Android 13 (TIRAMISU) and later, READ_MEDIA_IMAGES is requested; earlier
                // versions request write and read external storage.
                final String[] PERMISSION_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        new String[]{"android.permission.READ_MEDIA_IMAGES"} :
                        new String[]{
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"};
                PermissionRequester.request(v.getContext(), AppContext.getString(R.string.permission_tip_storage),
                        false, (isGranted, granted, refuseNow, refuseOver) -> onStoragePermissionResult(context, card,
                                isGranted, granted, refuseNow, refuseOver), PERMISSION_STORAGE);
                break;
            case R.id.id_btn_share:
                exportJpeg(context, card);
                break;
            case R.id.id_btn_edit:
                showEditError(context, card);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example with 5 cards: position 4 shows "more". Position 3 shows it only once the swipe
        // toward 4 is past 0.3. Lower positions hide it.
        if (position >= adapter.getItemCount() - 1) {
            moreView.setVisibility(View.VISIBLE);
        } else if (position >= adapter.getItemCount() - 2 && positionOffset > 0.3f) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Unlike onPageScrolled, only the last page shows "more" here.
        currentIndex = position;
        if (position >= adapter.getItemCount() - 1) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(@NonNull List<PosterContentBean> content) {
        if (null != content && content.size() > 0) {
            // When there is more than one card and the pager sits on page 0, it first jumps to
            // page 1 without animation. The setCurrentItem(0) below then scrolls back to the first
            // card with animation.
            if (pager.getCurrentItem() == 0 && content.size() > 1
                    && !pager.isFakeDragging() && !pager.isFakeDragging()) {
                pager.setCurrentItem(1, false);
            }
            adapter.setDatas(content);
            if (content.size() > 0 && !pager.isFakeDragging()) {
                pager.setCurrentItem(0);
            }
        }
        // When cards exist, the empty name is selected instead of "empty" or "error".
        if (adapter.getItemCount() > 0) {
            statusLayout.select("");
        } else {
            statusLayout.select("empty");
        }
        // This dismisses any open loading dialog, such as the one exportPng shows.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        // The error page offers the reload action configured in the constructor.
        throwable.printStackTrace();
        disposable = null;
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        statusLayout.select("error");
    }

    @Override
    public void onComplete() {
        // The stream has finished, so only the reference is dropped.
        disposable = null;
    }

}
