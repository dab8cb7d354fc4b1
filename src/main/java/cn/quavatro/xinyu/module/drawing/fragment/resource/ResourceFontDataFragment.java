/*
 * Lists fonts to pick from and returns the tapped font to the parent fragment manager under a
 * fixed result key. loadContent reads ResourceFontArgs from the "data" argument and calls
 * showFonts. showFonts uses queryFonts, which builds the list by type: user history for "history",
 * fonts used in the open drawing for "current", and the configured catalog otherwise. It then
 * marks the selected key and fills the adapter or shows an empty page. A tapped font either
 * returns at once or is downloaded through FontRequest with this fragment as observer;
 * pendingBean, disposable and loadingRef track that single request.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.HeaderAlertHintBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.ui.common.StatusRecyclerFragment;

import app.text.TextElement;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.toast.Alerts;

import selection.LoadingState;
import selection.SelectableItem;

import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.Layer;

import resource.ClickGuard;

import app.manager.ServiceLocator;

import app.display.DisplayUtils;




import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import membership.MemberManager;

import cache.ServiceRegistry;

import request.FontRequest;

import app.config2.UserDataHelper;

import app.drawing.DrawingHost;

import app.settings.SettingsStore;

import config.ConfigReader;

import statusviews.StatusViewFactory;

public class ResourceFontDataFragment extends StatusRecyclerFragment implements Observer<Object>, ViewSwitcher.ChildEventListener {

    /**
     * Result key used by selectAndReturn for every font selection.
     */
    public static final String SELECT_RESULT_KEY = "resource_select_data";

    public final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
    public Disposable disposable;
    /**
     * Font whose download is in flight; onItemClick compares by reference, so re-tapping it does
     * nothing.
     */
    public ResourceFontBean pendingBean;
    public WeakReference<LoadingState> loadingRef;
    public String selectKey;

    /**
     * Set by loadContent and never null after it.
     */
    public ResourceFontArgs args;

    /**
     * Carries the bean under "data", the class name under "source" and the "attach" argument, with
     * "" when absent; no loaded payload is included.
     */
    public Bundle buildResultBundle(ResourceBean bean) {
        Bundle source = getArguments();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bean);
        bundle.putSerializable("source", getClass().getName());
        if (source != null) {
            bundle.putString("attach", source.getString("attach", ""));
        }
        return bundle;
    }

    @Override
    public void loadContent() {
        // With no arguments the defaults give a null type and cid and plid of -1, which leads to
        // the full catalog branch of queryFonts.
        args = getArguments() != null ? (ResourceFontArgs) getArguments().getSerializable("data") : null;
        if (args == null) {
            args = new ResourceFontArgs();
        }
        try {
            showFonts(args);
        } catch (Exception ignored) {
            // Any exception while querying or showing fonts switches to the error page, whose
            // retry calls loadContent again.
            statusLayout.select("error");
        }
    }

    /**
     * Walks the layer tree depth-first: label layers add their text element's font key and groups
     * recurse into their children. Null, empty and duplicate keys are skipped, so first-seen order
     * is kept.
     */
    public final void collectFontKeys(List<String> result, Layer layer) {
        if (result == null || layer == null) {
            return;
        }
        if (layer instanceof DrawingLabel) {
            String key = ((TextElement) layer.getElement()).font_key();
            if (key != null && !key.isEmpty() && !result.contains(key)) {
                result.add(key);
            }
        } else if (layer instanceof GroupLayer) {
            for (Layer child : (List<Layer>) ((GroupLayer) layer).getChildren()) {
                collectFontKeys(result, child);
            }
        }
    }

    public final Collection queryFonts(String type, int cid, int plid) {
        if ("history".equals(type)) {
            // History is returned as stored, with no catalog lookup or hint header.
            return UserDataHelper.getInstance().getResourceHistory("font", 200, 0);
        }
        // The catalog read here feeds every non-history branch and findFontByKey.
        ResourceFontBean[] fontBeans = ConfigReader.read("app_fontsfamily", ResourceFontBean[].class);
        List fonts = new ArrayList<>();
        if ("current".equals(type)) {
            // The key is "fonts_current". The hint header is shown until the "hint_data_cache"
            // store holds true for it, and the header uses the same key as its close key.
            final String settingKey = "fonts_" + type;
            SettingsStore.getInstance();
            if (!SettingsStore.getStore("hint_data_cache").getBoolean(settingKey, false)) {
                fonts.add(0, new HeaderAlertHintBean.Builder("", "", R.string.string_msg_alert_hint_fonts_current_text).icon(R.string.icon_common_message).close_key(settingKey).build());
            }
            final FragmentActivity activity = getActivity();
            // A drawing is found only when the hosting activity implements DrawingHost; otherwise
            // only the hint header may be listed.
            final DrawingView drawingView = activity != null && activity instanceof DrawingHost ? ((DrawingHost) activity).getDrawingView() : null;
            if (drawingView != null && drawingView.getLayerManager().getLayerCount() > 0) {
                List<String> keys = new ArrayList<>();
                collectFontKeys(keys, drawingView.getLayerManager().getBackground2());
                for (Layer layer : drawingView.getLayerManager().getLayers3()) {
                    collectFontKeys(keys, layer);
                }
                // A blank ResourceFontBean is placed before the used fonts; keys missing from the
                // catalog are skipped.
                fonts.add(new ResourceFontBean());
                ResourceFontBean fontBean;
                for (String key : keys) {
                    fontBean = findFontByKey(fontBeans, key);
                    if (fontBean != null) {
                        fonts.add(fontBean);
                    }
                }
            }
        } else {
            // A cid match is tried before plid, and the else-if keeps a font matching both from
            // being added twice. For example, with cid 3 and plid -1, only fonts whose getCid() is
            // 3 are kept.
            if (cid > 0 || plid > 0) {
                List<ResourceFontBean> selectFonts = new ArrayList<>();
                for (ResourceFontBean fontBean : fontBeans) {
                    if (cid > 0 && cid == fontBean.getCid()) {
                        selectFonts.add(fontBean);
                    } else if (plid > 0 && plid == fontBean.getPlid()) {
                        selectFonts.add(fontBean);
                    }
                }
                // Sorted by plid descending, then by sort descending.
                Collections.sort(selectFonts, new PlidSortComparator());
                fonts.addAll(selectFonts);
            } else {
                List<ResourceFontBean> any = new ArrayList<>();
                for (ResourceFontBean fontBean : fontBeans) {
                    any.add(fontBean);
                }
                Collections.sort(any, new PlidSortComparator());
                // The selected font is moved to the very front, ahead of the blank entry, and
                // removed from the rest so it appears only once.
                if (!TextUtils.isEmpty(selectKey)) {
                    ResourceFontBean selectedFont = findFontByKey(fontBeans, selectKey);
                    if (selectedFont != null) {
                        any.remove(selectedFont);
                        fonts.add(selectedFont);
                    }
                }
                fonts.add(new ResourceFontBean());
                fonts.addAll(any);
            }
        }
        return fonts;
    }

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    public void selectAndReturn(ResourceBean bean) {
        if (bean instanceof SelectableItem) {
            // Unselects every selected row and notifies each changed position before marking the
            // new bean.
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
            ((SelectableItem) bean).setSelect(true);
            selectKey = ((SelectableItem) bean).getSelectKey();
        }
        // Clearing pendingBean afterwards lets the same font be tapped and downloaded again.
        sendFragmentResult(SELECT_RESULT_KEY, buildResultBundle(bean));
        pendingBean = null;
    }

    public final void sendFragmentResult(String key, Bundle result) {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.setFragmentResult(key, result);
    }

    public void setLoadingStatus(boolean loading, boolean change) {
        LoadingState loadingState = loadingRef == null ? null : loadingRef.get();
        if (loadingState != null) {
            loadingState.setLoadingStatus(loading, change);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Stored so a later tap or view destruction can cancel the download.
        disposable = d;
    }

    @Override
    public void onComplete() {
        // Success passes change true to the cell, then forgets the cell and releases the request.
        setLoadingStatus(false, true);
        loadingRef = null;
        disposeRequest();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running download so no callback reaches a destroyed view.
        disposeRequest();
        super.onDestroyView();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_download, 0);
        // Drops the pending font and stops progress; loadingRef stays set until the next tap
        // replaces it.
        pendingBean = null;
        setLoadingStatus(false, false);
        disposeRequest();
    }

    @Override
    public void onNext(@NonNull Object o) {
        // The downloaded value is ignored and only the bean is returned; pendingBean is cleared,
        // so later emissions do nothing.
        if (pendingBean != null) {
            selectAndReturn(pendingBean);
        }
    }

    @Override
    public void onChildEvent(ViewPage viewPage, String eventKey, String statusKey) {
        // Retry from the error page reruns the whole query.
        if ("reload".equals(eventKey)) {
            loadContent();
        }
    }

    public static class PlidSortComparator implements Comparator<ResourceFontBean> {
        @Override
        public int compare(ResourceFontBean o1, ResourceFontBean o2) {
            // Orders by plid descending, breaking ties by sort descending; for plids 2 and 5, the
            // font with plid 5 comes first.
            return o1.getPlid() != o2.getPlid() ? o2.getPlid() - o1.getPlid() : o2.getSort() - o1.getSort();
        }
    }

    public final void showFonts(ResourceFontArgs args) {
        // The key from the arguments replaces any earlier selection.
        selectKey = args.select_key;
        final Collection fontBeans = queryFonts(args.type, args.cid, args.plid);
        for (Object o : fontBeans) {
            if (o == null || !(o instanceof SelectableItem)) {
                continue;
            }
            ((SelectableItem) o).setSelect(TextUtils.equals(selectKey, ((SelectableItem) o).getSelectKey()));
        }
        // History gets its own empty text; every other type uses the preset empty page.
        if (fontBeans.size() < 1) {
            if ("history".equals(args.type)) {
                statusLayout.switchTo("empty", StatusViewFactory.createTextPage(null, getString(R.string.string_resource_history_fonts_status_empty), 0));
            } else {
                statusLayout.select("empty");
            }
        } else {
            // Appends to the adapter's existing data instead of replacing it.
            adapter.getDatas().addAll(fontBeans);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty key yields a new blank bean instead of null, and a lookup miss yields null.
     * Keys match case-insensitively, so "Sans" finds a font keyed "sans".
     */
    public final ResourceFontBean findFontByKey(ResourceFontBean[] fontBeans, String key) {
        if (key == null || key.isEmpty()) {
            return new ResourceFontBean();
        }
        for (ResourceFontBean fontBean : fontBeans) {
            if (fontBean != null && key.equalsIgnoreCase(fontBean.getKey())) {
                return fontBean;
            }
        }
        return null;
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> data) {
        // Saved state is entirely the adapter's.
        return adapter.saveState(data);
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> data) {
        try {
            // A restore failure is printed and reported as false.
            adapter.restoreState(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onItemClick(RecyclerView view, View itemView, RecyclerView.ViewHolder childViewHolder, int position, float x, float y) {
        Serializable data = this.adapter.getItem(position);
        if (data == null) {
            return;
        }
        // Drops rapid repeat taps on the same row.
        if (ServiceLocator.get(ClickGuard.class).isFastClick(itemView)) {
            return;
        }
        LoadingState loadingState = null;
        if (childViewHolder instanceof LoadingState) {
            loadingState = (LoadingState) childViewHolder;
        }
        // Only font beans react to taps here; other items such as the hint header are ignored.
        if (data instanceof ResourceFontBean && data != pendingBean) {
            // Ignores a tap on a cell that is already loading while its request is still live.
            if (loadingState != null && loadingState.isLoading() && disposable != null && !disposable.isDisposed()) {
                return;
            }
            ResourceBean resource = (ResourceBean) data;
            // Membership is checked only for VIP fonts that are not free; a false result from
            // requireMember cancels the tap.
            if (resource.isVip() && !resource.isFree() && !MemberManager.getInstance().requireMember(getContext(), true)) {
                return;
            }
            // Clears the indicator on the previously tracked cell before loadingRef moves to the
            // new one.
            setLoadingStatus(false, false);
            loadingRef = loadingState != null ? new WeakReference<>(loadingState) : null;
            if (TextUtils.isEmpty(resource.getResourceUri()) || (resource.getResourceUri().contains("://") && !resource.getResourceUri().toLowerCase().startsWith("http"))) {
                selectAndReturn(resource);
                setLoadingStatus(false, true);
                loadingRef = null;
            } else {
                // Shows progress and cancels any earlier download before the new one starts.
                setLoadingStatus(true, false);
                disposeRequest();
                pendingBean = (ResourceFontBean) resource;
                // Observed on AndroidSchedulers.mainThread(); this fragment receives onNext/onError/onComplete.
                ServiceRegistry.get(FontRequest.class).load(resource.getResourceUri()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
            }
        }
    }

    @Override
    public void configureRecycler(CustomRecyclerView recyclerView) {
        DisplayUtils.dp2px(18f);
        recyclerView.setClipToPadding(false);
        // Rows are laid out in a single vertical list.
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext()));
        adapter.addCellByIndex(70);
        adapter.addCellByIndex(32);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        viewSwitcher.addPage("loading", StatusViewFactory.createPage(R.layout.status_min_common_loading_view_page, 0, 0, null, "Loading..."));
        viewSwitcher.addPage("error", StatusViewFactory.createActionPage(R.layout.status_mini_common_view_page, 0, R.drawable.ic_status_error, null, getString(R.string.string_msg_data_load_error), getString(R.string.string_retry), "reload"));
        viewSwitcher.addPage("empty", StatusViewFactory.createPage(R.layout.status_mini_common_view_page, 0, R.drawable.ic_status_empty, null, getString(R.string.string_resource_fonts_status_empty)));
        // Routes status page events to onChildEvent, which handles "reload".
        viewSwitcher.setEventListener(this);
    }

    /**
     * Serialized under the "data" argument. A cid or plid of zero or less means no filter, since
     * queryFonts checks for values above zero.
     */
    public static class ResourceFontArgs implements Serializable {
        public String type;
        public String select_key;
        public int cid = -1;
        public int plid = -1;

        public ResourceFontArgs() {
        }

        public ResourceFontArgs(String type, String select_key, int cid, int plid) {
            this.type = type;
            this.select_key = select_key;
            this.cid = cid;
            this.plid = plid;
        }
    }
}
