/*
 * Drives a swipeable ViewPager2 of drawing cards and leaves the pager setup and adapter creation
 * to subclasses. The constructor wires the host views, the adapter, the data presenter and the
 * status switcher. Loaded pages arrive through the DataListener callbacks and fill the adapter.
 * Page callbacks track whether the last card is reached, which decides the footer views through
 * pageStatus. A long press on a layer stores a target in _tempLayer and opens a menu. The menu
 * leads to a picker, crop or edit screen, and picker and crop results come back through
 * handleActivityResult, which keeps that same target across the round trip. Share, export and save
 * work on the scene of the card bound at currentIndex.
 */
package cn.quavatro.xinyu.ui.holder.poster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.drawing2.LayerListener;
import app.drawing2.QrCodeLayer;
import app.drawing.textlayer.QrCodeMenuHandler;
import app.drawing.textlayer.TextLayerMenu;
import app.export2.PosterExporter;
import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.scene.Scene;
import app.toast.Alerts;
import app.ui.host.ViewHost;

import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.adapter.PosterCardAdapter;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import statusviews.StatusViewFactory;
import app.settings.SettingsStore;
import app.drawing.design.Design;
import app.drawing.model.CropParams;
import app.text.ImageModel;
import app.resources.AppContext;
import membership.MemberManager;
import app.manager.DialogManager;
import app.manager.ServiceLocator;
import app.state.Stateful;
import resource.ClickGuard;
import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;
import app.presenter.DataListener;
import app.presenter.DataPresenter;

/**
 * CardPagerViewHolder — 卡片滑动式列表的公共基类
 *
 * 使用 ViewPager2 展示卡片，负责数据加载、状态视图和图层长按菜单。
 *
 * 子类必须实现：
 *   setupViewPager(ViewPager2 vp, A adapter) → 配置 ViewPager2
 *   createAdapter(Bundle extras)             → 返回具体 Adapter 实例
 */
public abstract class CardPagerViewHolder<A extends PosterCardAdapter>
        extends ViewPager2.OnPageChangeCallback
        implements View.OnClickListener,
        Stateful,
        ViewSwitcher.ChildEventListener,
        DataListener,
        LoadmodeHelper.Callback,
        LayerListener {

    /**
     * Cleared by release(). The menu and result paths check it for null and require it to be an
     * Activity or Fragment before launching other screens.
     */
    public ViewHost          host;
    public DataPresenter     dataLoader;
    public final LoadmodeHelper loadModeHelper;
    public final A           adapter;
    public ViewPager2        viewPager;
    public ViewSwitcher      statusLayout;
    public TextView          moreButton;
    public View              loadingView;
    /**
     * Starts at -1. The code sets 1 when a load starts, 0 when more pages remain, 2 when none
     * remain and 3 on error; updateStatusViews turns these into footer visibility.
     */
    public int               pageStatus  = -1;
    /**
     * Updated by onPageSelected, saved with the state, and used to find the visible card's holder
     * and data.
     */
    public int               currentIndex = 0;
    /**
     * True when the pager is on or near the last card; it is only flipped on a change, so the
     * footer views are not refreshed on every scroll frame.
     */
    public boolean           isLastPage;
    /**
     * The layer that a menu action targets; it stays set across the picker and crop activities so
     * their results can reach the layer, and it is cleared once an action ends.
     */
    public Layer             _tempLayer   = null;
    /**
     * Makes the "guide_view" action fire at most once per holder, on the first non-empty reload.
     */
    public boolean           _firstTip    = true;

    // ══════════════════════════════════════════════════════════════
    //  构造函数
    // ══════════════════════════════════════════════════════════════

    public CardPagerViewHolder(ViewHost host, DataPresenter dataLoader) {
        // Passes null extras, so createAdapter receives null in this case.
        this(host, dataLoader, null);
    }

    public CardPagerViewHolder(ViewHost host, DataPresenter dataLoader, Bundle extras) {
        this.host       = host;
        this.dataLoader = dataLoader;

        loadModeHelper = new LoadmodeHelper(2, this);
        // createAdapter runs inside this superclass constructor, so a subclass implementation runs
        // before the subclass's own field initializers and constructor body; it can rely only on
        // its argument and on host, dataLoader and loadModeHelper.
        adapter        = createAdapter(extras);

        // A null presenter is rejected only after the adapter has been created.
        if (dataLoader == null) {
            throw new RuntimeException("CardPagerViewHolder Invalid DataLoader!");
        }

        // The host layout must provide these ids; moreButton and viewPager are used below without
        // null checks, while statusLayout may be missing.
        moreButton  = host.findViewById(R.id.more);
        loadingView = host.findViewById(R.id.loading);
        viewPager   = host.findViewById(R.id.viewPager);
        statusLayout = host.findViewById(R.id.statusLayout);

        // Load-more stays off until the first onDataLoaded reports that more pages exist.
        loadModeHelper.setLoadMoreEnable(false);

        if (this.dataLoader != null) this.dataLoader.setListener(this);
        // The adapter reports layer events back to this holder as a LayerListener, and
        // onValueChanged turns those events into the long-press menu.
        adapter.setTouchListener(this);

        // The subclass hook runs before the adapter is attached and before this holder starts
        // receiving page callbacks.
        setupViewPager(viewPager, adapter);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(this);

        // ViewPager2 hosts its pages in an inner RecyclerView as its first child, and turning off
        // its overscroll removes the edge effect at both ends.
        View child = viewPager.getChildAt(0);
        if (child instanceof androidx.recyclerview.widget.RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        moreButton.setOnClickListener(this);

        if (statusLayout != null) {
            statusLayout.setEventListener(this);
            setupStatusPages(statusLayout);
        }

        // Asks the membership manager to show its reward prompt when it decides one is needed, on
        // every holder construction.
        MemberManager.getInstance().showRewardIfNeeded();
    }

    // ══════════════════════════════════════════════════════════════
    //  子类钩子
    // ══════════════════════════════════════════════════════════════

    public abstract void setupViewPager(ViewPager2 viewPager, A adapter);
    public abstract A    createAdapter(Bundle extras);

    // ══════════════════════════════════════════════════════════════
    //  Stateful
    // ══════════════════════════════════════════════════════════════

    @Override
    public boolean saveState(HashMap<String, Serializable> saveData) {
        // Returns false, saving nothing, when the index is negative or there are no cards, so an
        // empty list is never restored.
        if (currentIndex < 0 || adapter.getItemCount() < 1) return false;
        if (statusLayout != null) saveData.put("_card_status", statusLayout.status());
        saveData.put("_card_index",            currentIndex);
        // The cast needs the adapter's data list to be Serializable; otherwise it throws
        // ClassCastException.
        saveData.put("_card_data",             (Serializable) adapter.getDatas());
        saveData.put("_card_enable_load_more", loadModeHelper.isLoadMoreEnable());
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> saveData) throws Exception {
        // Reads the keys written by saveState. A missing key fails on unboxing, and an empty
        // restored list throws, so the caller learns of a failed restore through the declared
        // Exception.
        loadModeHelper.setLoadMoreEnable((Boolean) saveData.get("_card_enable_load_more"));
        currentIndex = (Integer) saveData.get("_card_index");
        if (statusLayout != null) statusLayout.select((String) saveData.get("_card_status"));
        adapter.setDatas((Collection) saveData.get("_card_data"));
        if (adapter.getItemCount() < 1) throw new Exception();
        if (currentIndex < 0) currentIndex = 0;
        // Jumps without animation so the restored card shows at once.
        if (viewPager != null) viewPager.setCurrentItem(currentIndex, false);
    }

    // ══════════════════════════════════════════════════════════════
    //  DataListener
    // ══════════════════════════════════════════════════════════════

    @Override public void onMessage(String uid, Object data) {}

    @Override
    public void onDataLoaded(String uid, boolean reload, boolean hasMore,
                             List toppings, List data) {
        // Toppings go before regular data; 2 toppings and 5 items give 7 cards, with the toppings
        // at positions 0 and 1.
        List listData = new ArrayList();
        if (toppings != null && toppings.size() > 0) listData.addAll(toppings);
        if (data     != null && data.size()     > 0) listData.addAll(data);

        // An empty reload goes to onEmptyResult. An empty append goes on and adds nothing.
        if (reload && listData.size() < 1) {
            onEmptyResult(uid, reload);
            return;
        }

        // Clears any loading, empty or error page so the pager itself is visible.
        statusLayout.select(null);
        // Status 0 keeps the loading view for the last card while pages remain; 2 shows the
        // end-of-data text there instead.
        setPageStatus(hasMore ? 0 : 2);
        loadModeHelper.setLoadMoreEnable(hasMore);

        if (reload) {
            // 当前在第 0 页时先跳到第 1 页，替换数据后再回到第 0 页
            if (viewPager.getCurrentItem() == 0
                    && listData.size() > 1
                    && !viewPager.isFakeDragging()
                    && !viewPager.isFakeDragging()) {
                // With a single card the pager stays put, because the jump needs at least two
                // items.
                viewPager.setCurrentItem(1, false);
            }
            adapter.setDatas(listData);
            if (listData.size() > 0 && !viewPager.isFakeDragging()) {
                // The return to the first card uses the default animated move and is skipped while
                // a fake drag is running.
                viewPager.setCurrentItem(0);
            }
        } else {
            // Appends only data, so toppings are placed only by a reload.
            adapter.appendItems(data, true);
        }

        // Tells the helper this load has finished, on both the reload and the append path.
        loadModeHelper.loadComplete();

        if (reload && listData.size() > 0) {
            if (host != null && _firstTip) {
                _firstTip = false;
                host.onViewAction(viewPager, "guide_view", null);
            }
        }
    }

    @Override
    public void onLoadStart() {
        // Reached through the LoadmodeHelper callback and from the footer button after an error;
        // status 1 shows the loading view on the last card while the presenter fetches.
        setPageStatus(1);
        dataLoader.load();
    }

    @Override
    public void onChildEvent(ViewPage viewPage, String event, String tag) {
        // "reload" is the event tag of the error page's button registered in setupStatusPages.
        if ("reload".equals(event)) {
            statusLayout.select("loading");
            dataLoader.reload(false);
        }
    }

    @Override
    public void onEmptyResult(String uid, boolean reload) {
        // With no cards, the empty page covers the pager; status 0 then has no visible effect
        // because updateStatusViews hides the footer when the adapter is empty.
        if (adapter.getItemCount() < 1) {
            statusLayout.select("empty");
            setPageStatus(0);
        } else {
            statusLayout.select(null);
            setPageStatus(2);
        }
        // Load-more is switched off in both branches, so an empty result ends paging until a
        // reload.
        loadModeHelper.setLoadMoreEnable(false);
        loadModeHelper.loadComplete();
    }

    @Override
    public void onError(String uid, boolean reload, int code, String msg) {
        // With no cards, the message is passed to the error page under "text". With cards shown, a
        // toast reports it and the cards stay visible.
        if (adapter.getItemCount() < 1) {
            Bundle bundle = new Bundle();
            bundle.putString("text", msg);
            statusLayout.switchTo("error", bundle);
            loadModeHelper.setLoadMoreEnable(false);
        } else {
            // Concatenation makes the message a String, and a null msg shows as the text "null".
            Toast.makeText(AppContext.get(), "" + msg, Toast.LENGTH_SHORT).show();
            statusLayout.select(null);
        }
        // Status 3 makes the last card's footer show the error text, and tapping it retries
        // through onClick.
        setPageStatus(3);
        loadModeHelper.loadComplete();
    }

    // ══════════════════════════════════════════════════════════════
    //  生命周期
    // ══════════════════════════════════════════════════════════════

    public void release() {
        // Detaches the adapter, the presenter, the helper callback and the page callback, then
        // drops the host reference.
        adapter.destroy();
        dataLoader.cancel();
        loadModeHelper.setCallback(null);
        if (viewPager != null) viewPager.unregisterOnPageChangeCallback(this);
        host = null;
    }

    // ══════════════════════════════════════════════════════════════
    //  ViewPager2 页面变化
    // ══════════════════════════════════════════════════════════════

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = adapter.getItemCount();
        // With 10 cards, position 9 counts as last, position 8 counts as last once more than 30%
        // of the way to card 9 (offset 0.5), and position 8 at offset 0.2 does not. With 1 card,
        // position 0 is last.
        boolean isLast = position >= count - 1 || (position >= count - 2 && positionOffset > 0.3f);
        if (isLast) {
            if (!isLastPage) { isLastPage = true; updateStatusViews(); }
        } else {
            if (isLastPage)  { isLastPage = false; updateStatusViews(); }
        }
        // Passes every scroll position, with the current item count, to the load-more helper.
        loadModeHelper.onScroll(position, count);
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // Uses a plain position check, unlike the offset rule in onPageScrolled, so settling on
        // the second-to-last card clears the flag.
        isLastPage   = position >= adapter.getItemCount() - 1;
        updateStatusViews();
    }

    // ══════════════════════════════════════════════════════════════
    //  状态视图
    // ══════════════════════════════════════════════════════════════

    private void setPageStatus(int status) {
        // Each status change refreshes the footer at once.
        pageStatus = status;
        updateStatusViews();
    }

    public final void updateStatusViews() {
        // The footer shows only on the last card of a non-empty list; everywhere else both views
        // are hidden.
        if (!isLastPage || adapter.getItemCount() <= 0) {
            moreButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        switch (pageStatus) {
            // Status 2 and 3 show the text button, 0 and 1 show the loading view, and -1 or any
            // other value hides both.
            case 2: moreButton.setVisibility(View.VISIBLE); loadingView.setVisibility(View.GONE); moreButton.setText(R.string.string_not_data);    break;
            case 3: moreButton.setVisibility(View.VISIBLE); loadingView.setVisibility(View.GONE); moreButton.setText(R.string.string_loading_error); break;
            case 0:
            case 1: moreButton.setVisibility(View.GONE);    loadingView.setVisibility(View.VISIBLE);                             break;
            default:moreButton.setVisibility(View.GONE);    loadingView.setVisibility(View.GONE);                               break;
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  子类入口
    // ══════════════════════════════════════════════════════════════

    public void onItemClick(View view, Object data) {}

    /**
     * Works on the scene of the card bound at currentIndex. A card that is not bound yet yields no
     * holder, and the user is told to wait.
     */
    public void shareCard(Context context) {
        Scene scene = null;
        PosterCardAdapter.ViewHolder holder = getCurrentViewHolder();
        if (holder != null) scene = holder.getDrawingView().getLayerManager();
        if (scene == null) {
            Alerts.showWarning(null, R.string.string_msg_wait_data_loaded, Toast.LENGTH_SHORT);
            return;
        }
        ServiceLocator.get(PosterExporter.class).shareDrawing(context, scene);
    }

    /**
     * Export needs both the card's data bean and its scene; the editor opens in "export" mode with
     * the bean's source and the serialized scene.
     */
    public void exportCard(Context context) {
        PosterCardAdapter.ViewHolder holder = getCurrentViewHolder();
        DrawingDataBean bean  = holder == null ? null : holder.getData();
        Scene           scene = holder == null ? null : holder.getDrawingView().getLayerManager();
        if (bean == null || scene == null) {
            Alerts.showWarning(null, R.string.string_msg_wait_data_loaded, Toast.LENGTH_SHORT);
            return;
        }
        new DrawingEditerActivity.Builder(context, bean.source(), "export")
                .setDrawing(scene.toData()).start(context);
    }

    public void saveCard(Context context) {
        PosterCardAdapter.ViewHolder holder = getCurrentViewHolder();
        DrawingDataBean bean  = holder == null ? null : holder.getData();
        Scene           scene = holder == null ? null : holder.getDrawingView().getLayerManager();
        if (bean == null || scene == null) {
            Alerts.showWarning(null, R.string.string_msg_wait_data_loaded, Toast.LENGTH_SHORT);
            return;
        }
        // The storage prompt is shown only when the channel meta-data equals one of two specific
        // values; for all other channels the export goes ahead directly.
        String channel = ActivityLauncher.readMetaData(context, "UMENG_CHANNEL");
        // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older versions check both
        // external storage permissions.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean needPerm = "xiaomi".equals(channel) || "baidu".equals(channel);
        // When permissions are missing, a confirm dialog explains the need, and confirming
        // continues the same export through onStorageDialogResult.
        if (needPerm && !PermissionRequester.hasPermissions(AppContext.get(), permissions)) {
            DialogManager.get().create(getClass().getName(), ConfirmDialogFragment.class).showWithListener(
                    host.getSupportFragmentManager(),
                    R.string.string_hint,
                    R.string.string_permissions_msg_storage,
                    0, 0, (dialog, which) -> onStorageDialogResult(context, scene, bean, dialog, which)
            );
        } else {
            // The last flag is true only for VIP cards that are not free; a VIP card marked free
            // passes false.
            ServiceLocator.get(PosterExporter.class).promptRewardThenExport(
                    context, host.getSupportFragmentManager(),
                    buildExportOptions(null), scene, bean.isVip() && !bean.isFree());
        }
    }

    /** 存储权限提示框点击确认后继续导出 */
    public final void onStorageDialogResult(Context context, Scene scene, DrawingDataBean bean,
                                            DialogInterface dialog, int which) {
        // Only the submit button continues; any other which value closes the dialog without
        // exporting.
        if (which == R.id.submit) {
            ServiceLocator.get(PosterExporter.class).promptRewardThenExport(
                    context, host.getSupportFragmentManager(),
                    buildExportOptions(null), scene, bean.isVip() && !bean.isFree());
        }
    }

    // ══════════════════════════════════════════════════════════════
    //  工具方法
    // ══════════════════════════════════════════════════════════════

    public void requestData(String uid, boolean reload, int page, int limit, String channel) {
        // Shows the loading page before the request; the outcome arrives through onDataLoaded,
        // onEmptyResult or onError.
        if (statusLayout != null) statusLayout.select("loading");
        dataLoader.requestPage(uid, reload, page, limit, channel);
    }

    public void setupStatusPages(@NonNull ViewSwitcher statusLayout) {
        // The page keys "loading", "empty" and "error" match those used by select and switchTo
        // above, and the error page's button sends the "reload" event.
        statusLayout.addPage("loading", StatusViewFactory.createLoadingView(
                R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation), 0, null, "Loading..."));
        statusLayout.addPage("empty", StatusViewFactory.createStatusView(
                R.layout.status_common_view_page, 0, R.drawable.ic_status_empty,
                R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        statusLayout.addPage("error", StatusViewFactory.createStatusView(
                R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error,
                R.string.string_reload, "reload"));
    }

    /**
     * Looks up the holder for currentIndex in the pager's inner RecyclerView. Returns null when
     * that position is not laid out, when the child is not a RecyclerView, or when the cast fails
     * and is caught.
     */
    public PosterCardAdapter.ViewHolder getCurrentViewHolder() {
        int index = getCurrentIndex();
        View child = viewPager.getChildAt(0);
        if (index >= 0 && child != null && child instanceof androidx.recyclerview.widget.RecyclerView) {
            try {
                androidx.recyclerview.widget.RecyclerView rv =
                        (androidx.recyclerview.widget.RecyclerView) child;
                return (PosterCardAdapter.ViewHolder)
                        rv.findViewHolderForAdapterPosition(index);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public int getCurrentIndex() { return currentIndex; }

    public Object getCurrentData() {
        // Guards both bounds, so an empty adapter or a stale index gives null.
        return (currentIndex >= 0 && currentIndex < adapter.getItemCount())
                ? adapter.getItem(currentIndex) : null;
    }

    public ViewHost     getHost()         { return host; }
    public A            getAdapter()      { return adapter; }
    public ViewSwitcher getStatusLayout() { return statusLayout; }
    public ViewPager2   getViewPager()    { return viewPager; }

    /** 构建导出参数：是否隐藏二维码和日期 */
    private Map buildExportOptions(SettingsStore settings) {
        // A null argument falls back to the shared settings. The map holds hide flags under
        // "qrcode" (default false) and "date" (default true).
        SettingsStore store = settings != null ? settings : SettingsStore.getInstance();
        return new Design.Builder()
                .put("qrcode", store.getBoolean("hearty_hide_qrcode", false))
                .put("date",   store.getBoolean("hearty_hide_date",   true))
                .build();
    }

    // ══════════════════════════════════════════════════════════════
    //  跨 Activity/Fragment 结果处理
    // ══════════════════════════════════════════════════════════════

    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ImageLayer imageLayer = null;
        // Read once here and used by both result branches below.
        Serializable result   = data != null ? data.getSerializableExtra("data") : null;

        // The crop result is expected to carry an ImageCropView.CropResult under "data". The
        // crop applies to _tempLayer, or to its deepest selected child when it is a group. The
        // layer reference is cleared either way.
        if (requestCode == ImageCropActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {

            // A group layer resolves to its deepest selected child, and only when that child is an
            // ImageLayer.
            if (_tempLayer != null) {
                if (_tempLayer instanceof ImageLayer)       imageLayer = (ImageLayer) _tempLayer;
                if (imageLayer == null && _tempLayer instanceof GroupLayer) {
                    if (((GroupLayer) _tempLayer).findDeepSelected() != null)
                        if (((GroupLayer) _tempLayer).findDeepSelected() instanceof ImageLayer)
                            imageLayer = (ImageLayer) ((GroupLayer) _tempLayer).findDeepSelected();
                }
            }
            // Anything other than a CropResult, or a target that is not an image, shows the picker
            // error instead.
            if (imageLayer != null && result != null && result instanceof ImageCropView.CropResult) {
                ImageCropView.CropResult crop = (ImageCropView.CropResult) result;
                imageLayer.setImage(crop.uri, new CropParams(crop.left, crop.top, crop.right, crop.bottom, crop.rotate));
            } else {
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
            _tempLayer = null;
            // Returns true whenever the crop request matched, even on failure, so the caller
            // treats the result as handled.
            return true;
        }

        // A picked image is passed on to cropping, and _tempLayer is kept so the later
        // crop result can reach it. The ratio comes from the layer when both sides are positive
        // (300 by 150 gives 2.0), else from the "ratio" extra, defaulting to -1. Only Activity and
        // Fragment hosts are handled; any other host returns false.
        if (requestCode == PickerDataActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {

            if (host != null && (host instanceof Activity || host instanceof Fragment)) {
                if (result != null && result instanceof ResourceImageBean) {
                    String uri   = ((ResourceImageBean) result).getResourceUri();
                    String flag  = data.getStringExtra("param");
                    // The "param" extra is passed unchanged to the crop activity as its flag.
                    ImageCropView.CropResult cropResult = new ImageCropView.CropResult(uri, data.getFloatExtra("ratio", -1), false);

                    // When the layer has no positive size, imageLayer stays null, so no shade
                    // masking is applied and the extra's ratio is used.
                    if (_tempLayer != null && _tempLayer.getData().getW() > 0 && _tempLayer.getData().getH() > 0) {
                        cropResult.ratio = _tempLayer.getData().getW() / _tempLayer.getData().getH();
                        if (_tempLayer instanceof ImageLayer)  imageLayer = (ImageLayer) _tempLayer;
                        if (imageLayer == null && _tempLayer instanceof GroupLayer) {
                            if (((GroupLayer) _tempLayer).findDeepSelected() != null)
                                if (((GroupLayer) _tempLayer).findDeepSelected() instanceof ImageLayer)
                                    imageLayer = (ImageLayer) ((GroupLayer) _tempLayer).findDeepSelected();
                        }
                    }
                    // Passes the image layer's shade to the crop request.
                    if (imageLayer != null) cropResult.masking(imageLayer.getData().getShade());

                    // Fragment is checked first, so a host that is both would launch from the
                    // fragment.
                    if (this.host instanceof Fragment) {
                        ImageCropActivity.launchCropFromFragment((Fragment) this.host, flag, cropResult);
                    } else if (this.host instanceof Activity) {
                        ImageCropActivity.launchCropWithFlag((Activity) this.host, flag, cropResult);
                    }
                } else {
                    // A result that is not an image clears the target, because no crop will
                    // follow.
                    _tempLayer = null;
                    Alerts.showWarning(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
                }
                return true;
            }
        }

        // A cancelled picker or crop matches neither branch; false is returned and _tempLayer
        // keeps its value until the next menu.
        return false;
    }

    // ══════════════════════════════════════════════════════════════
    //  图层长按菜单
    // ══════════════════════════════════════════════════════════════

    @Override public void onLayerUpdated(Layer sender) {}

    @Override
    public boolean onValueChanged(Layer sender, String type) {
        // Only "longClick" is acted on. When no menu can be shown, the host gets the layer through
        // "layer_long_click". Every call returns false.
        if ("longClick".equals(type) && !showLayerMenu(viewPager.getContext(), sender)) {
            if (host != null) host.onViewAction(viewPager, "layer_long_click", sender);
        }
        return false;
    }

    public boolean showLayerMenu(Context context, Layer layer) {
        // For a group the target is its deepest selected child, which may be null and then yields
        // no menu.
        _tempLayer = layer instanceof GroupLayer ? ((GroupLayer) layer).findDeepSelected() : layer;

        // Entries depend on the target's type, and the first matching type wins. Other layer types
        // get an empty list.
        List menuList = new ArrayList();
        if (_tempLayer instanceof ImageLayer) {
            menuList.add(new ItemMenuDialogFragment.MenuItem("image_crop",  "裁剪图片"));
            menuList.add(new ItemMenuDialogFragment.MenuItem("image_change","更换图片"));
        } else if (_tempLayer instanceof DrawingLabel) {
            menuList.add(new ItemMenuDialogFragment.MenuItem("text_copy",   "复制内容"));
            menuList.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
        } else if (_tempLayer instanceof QrCodeLayer) {
            menuList.add(new ItemMenuDialogFragment.MenuItem("qrcode_change","修改内容"));
        }

        // The menu opens only when it has entries and the host is an Activity or Fragment;
        // otherwise the target is cleared and false lets onValueChanged forward the event.
        if (menuList.size() > 0 && host != null && (host instanceof Activity || host instanceof Fragment)) {
            DialogManager.get().create(null, ItemMenuDialogFragment.class)
                    .show(host.getSupportFragmentManager(),
                          ItemMenuDialogFragment.class.getName(),
                          menuList,
                          (v, checked, tag) -> onMenuItemSelected(context, v, checked, tag));
            return true;
        }

        _tempLayer = null;
        return false;
    }

    public final void onMenuItemSelected(Context context, View v, boolean checked, String tag) {
        if ("image_crop".equals(tag)) {
            // Reopens the crop on the layer's current image, with ratio width over height and the
            // saved crop box when it is valid. _tempLayer stays set so the crop branch of
            // handleActivityResult can apply the result.
            ImageModel imageModel = ((ImageLayer) _tempLayer).getData();
            ImageCropView.CropResult cropResult = new ImageCropView.CropResult(
                    imageModel.getUri(),
                    imageModel.getW() / imageModel.getH(),
                    true
            );
            CropParams crop = imageModel.getCrop();
            if (crop != null && crop.isValid()) {
                cropResult.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
            }
            // Any host that is not an Activity is cast to Fragment; showLayerMenu opened the menu
            // only for those two host types.
            if (host instanceof Activity) {
                ImageCropActivity.launchCropWithFlag((Activity) host, "",
                        cropResult.masking(imageModel.getShade()));
            } else {
                ImageCropActivity.launchCropFromFragment((Fragment) host, "",
                        cropResult.masking(imageModel.getShade()));
            }
            return;
        }

        // Starts a two-step round trip: the picked image comes back to the picker branch of
        // handleActivityResult, which launches the crop, whose result then reaches the crop
        // branch. _tempLayer is kept throughout.
        if ("image_change".equals(tag)) {
            if (host instanceof Activity) {
                PickerDataActivity.launchFromActivity((Activity) host,
                        "resource_image", null);
            } else {
                PickerDataActivity.launchFromFragment((Fragment) host,
                        "resource_image", null);
            }
            return;
        }

        // Copying finishes at once, so the target is cleared straight away.
        if ("text_copy".equals(tag)) {
            DisplayUtils.copyToClipboard(context,
                    ((DrawingLabel) _tempLayer).getData().getVal());
            Alerts.showInfo(null, R.string.string_msg_copy_success, Toast.LENGTH_SHORT);
            _tempLayer = null;
            return;
        }

        // The edit callback holds the label itself, so clearing _tempLayer right after does not
        // affect the edit.
        if ("text_change".equals(tag)) {
            new EditTextBottomDilaogFragment().showEditDialog(
                    host.getSupportFragmentManager(), "编辑文本",
                    ((DrawingLabel) _tempLayer).getData().getVal(), null, true,
                    new TextLayerMenu.EditTextCallback((DrawingLabel) _tempLayer));
            _tempLayer = null;
            return;
        }

        // Same pattern as text editing, with a hint for the QR code content; the callback keeps
        // its own reference to the layer.
        if ("qrcode_change".equals(tag)) {
            new EditTextBottomDilaogFragment().showEditDialog(
                    host.getSupportFragmentManager(), "编辑二维码内容",
                    ((QrCodeLayer) _tempLayer).getData().getVal(),
                    "网址(http://)或文本", true,
                    new QrCodeMenuHandler.QrTextCallback((QrCodeLayer) _tempLayer));
            _tempLayer = null;
            return;
        }

        // Unknown tags only clear the target.
        _tempLayer = null;
    }

    // ══════════════════════════════════════════════════════════════
    //  OnClickListener
    // ══════════════════════════════════════════════════════════════

    @Override
    public void onClick(View v) {
        // When the shared ClickGuard reports blocked, the click is dropped before any handling.
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) return;

        if (R.id.more == v.getId()) {
            // The footer button acts only in error status 3, retrying the load; in status 2 a tap
            // does nothing.
            if (pageStatus == 3) onLoadStart();
            return;
        }

        // Any other click goes to the subclass hook with the current card's data, which is null
        // when the index is out of range.
        onItemClick(v, getCurrentData());
    }
}
