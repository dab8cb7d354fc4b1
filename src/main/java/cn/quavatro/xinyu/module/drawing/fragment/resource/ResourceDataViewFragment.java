/*
 * Shows a list of drawing resources from a data view and, when one is tapped, resolves it and
 * posts it as a fragment result to the parent fragment manager. A tap passes guards for missing
 * items, fast clicks, pending loads, membership and missing URIs. It then returns the bean
 * directly, builds a shape element in place, or subscribes this fragment to a loader chosen by
 * resource type, whose onNext returns the loaded value and whose onError resets. The fields
 * disposable, pendingBean and loadingRef tie one in-flight request to the tapped cell's loading
 * indicator. selectKey keeps the chosen item marked when pages reload.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.DataListener;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.module.fresco.FrescoRecyclerScrollListener;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceCommonShapeBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.drawing.cell.common.FooterItemCell;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.spaces.UserSpacesResourceFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import app.toast.Alerts;

import selection.LoadingState;
import selection.SelectableItem;

import resource.ClickGuard;

import app.manager.ServiceLocator;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;


import callback.DataCallback;
import app.presenter.DataPresenter;


import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import membership.MemberManager;

import cache.ServiceRegistry;

import request.FontRequest;
import app.image.ImageRequest;
import app.producer.ProducerApi;

import app.text.CircleShapeElement;

import pagehost.ResourcePageHost;

import statusviews.StatusViewFactory;

import app.export2.HintItemClickHandler;

import log.Logger;

import presenter.BeanPresenter;

public class ResourceDataViewFragment extends DataViewFragment<ResourceDataViewFragment.ResourceListConfig> implements Observer<Object>, DataCallback, DataListener {

    /**
     * Handle of the in-flight load, stored by onSubscribe and cancelled and cleared by
     * disposeRequest.
     */
    public Disposable disposable;
    /**
     * Bean whose load is in flight; onItemClick compares by reference, so tapping this same bean
     * again skips the load branch.
     */
    public ResourceBean pendingBean;
    /**
     * Weak so the view holder can be dropped while a load runs; null when no tapped cell is
     * tracked.
     */
    public WeakReference<LoadingState> loadingRef;
    /**
     * Defaults to true, but onViewCreated2 replaces it with the "resource_preload" argument,
     * defaulting to false, whenever arguments exist.
     */
    public boolean preload = true;
    /**
     * Key of the last selected item, reapplied to newly loaded pages by onDataLoaded.
     */
    public String selectKey;

    /**
     * Gets first chance at clicks on items that are not resources, before onExtraItemClick.
     */
    public final HintItemClickHandler clickDelegate = new HintItemClickHandler();

    @Override
    public void setStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        viewSwitcher.addPage("loading", StatusViewFactory.createPage(R.layout.status_min_common_loading_view_page, 0, 0, null, "Loading..."));
        // The "reload" event key is not handled in onStatusEvent, which returns false for it.
        viewSwitcher.addPage("error", StatusViewFactory.createActionPage(R.layout.status_mini_common_view_page, 0, R.drawable.ic_status_error, null, getString(R.string.string_msg_data_load_error), getString(R.string.string_retry), "reload"));
        // The "my_spaces" event key is handled by onStatusEvent.
        viewSwitcher.addPage("empty", StatusViewFactory.createActionPage(R.layout.status_mini_common_view_page, 0, R.drawable.ic_status_empty, null, "未发现资源，可前往我的空间，添加资源！", getString(R.string.string_spaces_title), "my_spaces"));
    }

    /**
     * Packs the bean under "data" and the loaded or built payload under "resource_data", which may
     * be null. The class name goes under "source", and the "attach" argument is copied, with ""
     * when it is absent.
     */
    public Bundle buildResultBundle(ResourceBean bean, Serializable data) {
        Bundle source = getArguments();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        bundle.putSerializable("resource_data", data);
        bundle.putSerializable("source", getClass().getName());
        if (source != null) {
            bundle.putString("attach", source.getString("attach", ""));
        }
        return bundle;
    }

    /**
     * An absent or empty "request_key" falls back to the default key; putArguments stores null, so
     * it always uses the default.
     */
    public String getRequestKey() {
        Bundle bundle = getArguments();
        String key = bundle != null ? bundle.getString("request_key", null) : null;
        return TextUtils.isEmpty(key) ? "resource_select_data" : key;
    }

    /**
     * Overridable hook supplying the presenter passed to ResourceListConfig.
     */
    public DataPresenter createBeanLoader() {
        return new BeanPresenter();
    }

    @Override
    public ResourceListConfig createDataViewAdapter(DataViewBean dataViewBean, StatusRefreshLayout statusRefreshLayout) {
        return new ResourceListConfig(dataViewBean, statusRefreshLayout, createBeanLoader());
    }

    @Override
    public void onItemClick(RecyclerView view, View itemView, RecyclerView.ViewHolder childViewHolder, int position, float x, float y) {
        Serializable data = getDataView().getAdapter().getItem(position);
        if (data == null) {
            return;
        }
        // Drops rapid repeat taps on the same list.
        if (ServiceLocator.get(ClickGuard.class).isFastClick(view)) {
            return;
        }
        LoadingState loadingState = null;
        // Only holders implementing LoadingState can show progress; other holders load with no
        // indicator.
        if (childViewHolder instanceof LoadingState) {
            loadingState = (LoadingState) childViewHolder;
        }
        if (data instanceof ResourceBean && data != pendingBean) {
            // Ignores a tap on a cell that is already loading while its request is still live.
            if (loadingState != null && loadingState.isLoading() && disposable != null && !disposable.isDisposed()) {
                return;
            }
            ResourceBean resource = (ResourceBean) data;
            // Membership is checked only for VIP resources that are not free; a false result from
            // requireMember cancels the tap.
            if (resource.isVip() && !resource.isFree() && !MemberManager.getInstance().requireMember(getContext(), true)) {
                return;
            }
            if (resource.getResourceUri() == null) {
                Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_url, R.string.string_error);
                return;
            }
            // Clears the indicator on the previously tracked cell before loadingRef moves to the
            // new one.
            setLoadingStatus(false, false);
            loadingRef = loadingState != null ? new WeakReference<>(loadingState) : null;
            if (!preload || (resource.getResourceUri().contains("://") && !resource.getResourceUri().toLowerCase().startsWith("http")) || resource.getResourceUri().startsWith("_&%")) {
                selectAndReturn(resource, null);
                setLoadingStatus(false, true);
                loadingRef = null;
            } else {
                // Shapes are built locally as a 300 by 300 element with a dark-grey stroke and
                // light-grey fill, and no request is made.
                if (resource instanceof ResourceCommonShapeBean) {
                    CircleShapeElement shapeElement = new CircleShapeElement();
                    shapeElement.setShape(((ResourceCommonShapeBean) resource).getShape());
                    shapeElement.setStroke_width(6);
                    shapeElement.setStroke_color(Color.DKGRAY);
                    shapeElement.setFill(Color.LTGRAY);
                    shapeElement.resize(0, 0, 300, 300);
                    if ("line".equals(shapeElement.getShape())) {
                        // A line shape is turned -45 degrees before it is returned.
                        shapeElement.setRotation(-45);
                    }
                    selectAndReturn(resource, shapeElement);
                } else {
                    // Shows progress, cancels any earlier request and records the bean for onNext.
                    // The loader is chosen by type: layers use ProducerApi, fonts FontRequest and
                    // anything else ImageRequest, with results delivered on the main thread.
                    setLoadingStatus(true, false);
                    disposeRequest();
                    pendingBean = resource;
                    ServiceRegistry.get(resource instanceof ResourceLayerBean ? ProducerApi.class
                            : resource instanceof ResourceFontBean ? FontRequest.class : ImageRequest.class)
                            .load(resource.getResourceUri()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
                }
            }
        } else if (!clickDelegate.onItemAction(this, view, itemView, childViewHolder, position, x, y)) {
            // Reached for non-resource items or a re-tap of the pending bean, and only when the
            // click delegate did not consume the click.
            onExtraItemClick(data, view, itemView, childViewHolder, position, x, y);
        }
    }

    /**
     * Empty hook for subclasses to handle other item types.
     */
    public void onExtraItemClick(Object model, RecyclerView view, View itemView, RecyclerView.ViewHolder childViewHolder, int position, float x, float y) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * Safe to call repeatedly; it always leaves disposable null.
     */
    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * For selectable beans, unselects every selected adapter item, notifying each changed
     * position, then marks the bean selected and stores its key. Beans that are not selectable are
     * sent unchanged. Clearing pendingBean lets the same bean be tapped and loaded again.
     */
    public void selectAndReturn(ResourceBean bean, Serializable data) {
        if (bean instanceof SelectableItem) {
            GodCellRecyclerAdapter adapter = getDataView() == null ? null : getDataView().getAdapter();
            if (adapter != null) {
                final int count = adapter.getItemCount();
                Object o;
                for (int i = 0; i < count; i++) {
                    o = adapter.getItem(i);
                    if (o == null || !(o instanceof SelectableItem)) {
                        continue;
                    }
                    if (((SelectableItem) o).isSelect()) {
                        ((SelectableItem) o).setSelect(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
            ((SelectableItem) bean).setSelect(true);
            selectKey = ((SelectableItem) bean).getSelectKey();
        }
        sendFragmentResult(getRequestKey(), buildResultBundle(bean, data));
        pendingBean = null;
    }

    /**
     * Does nothing when no parent manager is returned.
     */
    public final void sendFragmentResult(String key, Bundle result) {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.setFragmentResult(key, result);
    }

    /**
     * Passes a null request key, so getRequestKey falls back to its default.
     */
    public void putArguments(DataViewBean dataView, boolean preload, String attach) {
        buildArguments(dataView, preload, attach, null);
    }

    /**
     * Replaces any earlier arguments; "preload" and "request_key" are read back in onViewCreated2
     * and getRequestKey.
     */
    public void buildArguments(DataViewBean dataView, boolean preload, String attach, String requestKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", dataView);
        bundle.putBoolean("resource_preload", preload);
        bundle.putString("attach", attach);
        bundle.putString("type", dataView.getPath());
        bundle.putString("request_key", requestKey);
        super.setArguments(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }


    /**
     * Forwards both flags to the tracked cell, and does nothing if none is tracked or the cell was
     * collected.
     */
    public void setLoadingStatus(boolean loading, boolean change) {
        LoadingState loadingState = loadingRef == null ? null : loadingRef.get();
        if (loadingState != null) {
            loadingState.setLoadingStatus(loading, change);
        }
    }

    @Override
    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onComplete() {
        // Success passes change true to the cell, unlike onError, then forgets the cell and
        // releases the request.
        setLoadingStatus(false, true);
        loadingRef = null;
        disposeRequest();
    }

    @Override
    public void onDestroyView() {
        if (getDataView() != null) {
            // Removes the scroll listener added in onViewCreated2 so the shared listener does not
            // keep this view.
            getDataView().getRecyclerView().clearOnScrollListeners();
        }
        // Cancels a running load so no result arrives after the view is gone.
        disposeRequest();
        super.onDestroyView();
    }

    @Override
    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
        // Drops the pending bean and stops progress without the change flag; loadingRef stays set
        // until the next tap replaces it.
        Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_download, 0);
        pendingBean = null;
        setLoadingStatus(false, false);
        disposeRequest();
    }

    @Override
    public void onNext(@io.reactivex.rxjava3.annotations.NonNull Object o) {
        if (pendingBean != null) {
            // Non-serializable payloads are sent as null. selectAndReturn clears pendingBean, so
            // any later emissions of the same request are ignored.
            selectAndReturn(pendingBean, o instanceof Serializable ? (Serializable)o : null);
        }
    }

    //---------------------资源加载相关-------------------//
    @Override
    public void onDataLoadError(String tag, boolean empty, int code, String msg) {
        // Load errors are only logged here.
        Logger.debug("onDataLoadError", tag, msg);
    }

    @Override
    public void onCurrentPage(String tag, Object data) {

    }

    @Override
    public void onDataLoaded(String tag, boolean empty, boolean first, List datas, List attach) {
        // Without a stored key there is nothing to restore.
        if (selectKey == null) {
            return;
        }
        // Only sets matching items in both lists to selected; it does not unselect others.
        if (datas != null) {
            for (Object o : datas) {
                if (o == null || !(o instanceof SelectableItem)) {
                    continue;
                }
                if (TextUtils.equals(selectKey, ((SelectableItem) o).getSelectKey())) {
                    ((SelectableItem) o).setSelect(true);
                }
            }
        }
        if (attach != null) {
            for (Object o : attach) {
                if (o == null || !(o instanceof SelectableItem)) {
                    continue;
                }
                if (TextUtils.equals(selectKey, ((SelectableItem) o).getSelectKey())) {
                    ((SelectableItem) o).setSelect(true);
                }
            }
        }
    }

    @Override
    public boolean onStatusEvent(ViewPage viewPage, String eventKey, String statusKey) {
        if ("my_spaces".equals(eventKey)) {
            // Opens the spaces screen, then tries to close the current screen; any exception from
            // the back press is ignored.
            ActivityLauncher.startActivity(getContext(), FragmentContainerActivity.createDefaultFragmentIntent(getContext(), UserSpacesResourceFragment.class, null));
            try {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageState(String state, boolean refresh) {

    }

    @Override
    public void onViewCreated2(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "select_key" is never written by buildArguments, so it is set only if a caller adds
            // it.
            preload = bundle.getBoolean("resource_preload", false);
            selectKey = bundle.getString("select_key", null);
        }
        super.onViewCreated2(view);
        if (getDataView() != null && getDataView().getRecyclerView() != null) {
            // The listeners are attached only when the data view and its recycler exist after
            // super has built them.
            getDataView().getRecyclerView().addOnScrollListener(FrescoRecyclerScrollListener.FRESCO_RECYCLER_SCROLL_LISTENER);
            getDataView().setDataCallback(this);
            getDataView().setDataListener(this);
        }
    }

    /**
     * Page host that pads the list and adds a footer cell.
     */
    public static class ResourceListConfig extends ResourcePageHost {
        public ResourceListConfig(DataViewBean dataViewBean, StatusRefreshLayout statusRefreshLayout, DataPresenter dataPresenter, ItemCell... cells) {
            super(dataViewBean, statusRefreshLayout, dataPresenter, cells);
        }

        @Override
        public RecyclerView createRecyclerView(ViewGroup viewGroup, DataViewBean dataViewBean, ItemCell... cells) {
            RecyclerView recyclerView = super.createRecyclerView(viewGroup, dataViewBean, cells);
            // For example, a 12dp padding gives a 6dp space, so the list gets 12dp horizontal and
            // 6dp vertical padding, and items can scroll into it because clipping is off.
            final int padding = DisplayUtils.dp2px(12f);
            final int space = padding / 2;
            recyclerView.setPadding(padding, space, padding, space);
            recyclerView.setClipToPadding(false);
            return recyclerView;
        }

        @Override
        public void setupAdapter(GodCellRecyclerAdapter adapter) {
            adapter.addCellByIndex(100000);
            adapter.addCell(new FooterItemCell(this));
        }
    }
}
