/*
 * Activity that shows a swipeable pager of poster cards loaded from "poster/feeds/dates" and lets
 * the user edit layers on a card. The field dateOrMode drives every load: empty for the default
 * feed, a date string, or "random", and it is set by the launch intent, the date picker, the
 * browse-mode button and restored state. A long press on a layer stores it in selectedElement,
 * opens a type-specific menu, and the chosen action may go through the resource picker and image
 * cropper. onActivityResult then applies the result to that same stored layer. Back navigation
 * shows a one-time dialog before the first real finish.
 */
package cn.quavatro.xinyu.ui.xinyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;
import cn.quavatro.xinyu.ui.feed.dialog.QuickConfigDialogFragment;
import cn.quavatro.xinyu.ui.feed.holder.PosterFeedDateCardPagerViewHolder;
import cn.quavatro.xinyu.ui.holder.poster.CardPagerViewHolder;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.picker.RadioPickerActivity;
import cn.quavatro.xinyu.ui.picker.ResourcePickerActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import cache.ServiceRegistry;

import pools.PoolManager;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import ui.guide.GuideManager;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.content.BaseContent;

import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.drawing2.QrCodeLayer;

import app.text.ImageModel;

import app.drawing.model.CropParams;

import app.settings.SettingsStore;

import app.toast.Alerts;
import app.toast.CircularReveal;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.ui.host.ViewHost;

import app.drawing.textlayer.QrCodeMenuHandler;
import app.drawing.textlayer.TextLayerMenu;

import app.material.Material;

import app.presenter.DataPresenterImpl;

import guides.CardGuide;

/**
 * 文案制作器
 */
public class ProducerCardActivity extends BaseActivity implements ViewHost, ViewSwitcher.ChildEventListener, View.OnClickListener {

    /**
     * Request code for the date picker; its result is handled in onActivityResult.
     */
    public static final int REQUEST_DATE = 1003;

    public PosterFeedDateCardPagerViewHolder cardPagerViewHolder;

    public TextView browseModeView;
    /**
     * Layer picked by long press; shared by onViewAction, handleEditAction and onActivityResult,
     * and cleared once an edit flow ends.
     */
    public Layer selectedElement = null;

    /**
     * 当前加载的日期，如果空信息，则表示获取今日信息
     */
    public String dateOrMode = "";

    /**
     * 通用启动方法
     *
     * @param context  启动容器
     * @param date     启动日期
     * @param anchor   锚点元素
     */
    public static void start(Context context, long date, View anchor) {
        // Does nothing if the tracker already holds a ProducerCardActivity, so a second instance
        // is not stacked.
        if (context != null && App.getInstance2().getLauncher().getActivityTracker().findActivity(ProducerCardActivity.class) == null) {
            Intent intent = new Intent(context, ProducerCardActivity.class);
            // Dates below 20220101 are left out of the intent, so the new activity loads the
            // default feed.
            if (date >= 20220101) {
                intent.putExtra("date", date);
            }
            CircularReveal.startActivityWithReveal(context, intent, anchor, true);
        }
    }

    @Override
    public void initData() {
        // -1 marks a missing extra; it fails the 20220101 check below and leaves dateOrMode empty.
        long date = -1;
        Intent intent = this.getIntent();
        if (intent != null) {
            date = intent.getLongExtra("date", -1);
        }
        this.dateOrMode = date >= 20220101 ? "" + date : "";
        updateBrowseModeIcon();
        this.reloadCards();
    }

    /**
     * 初始化 UI
     */
    @Override
    public void initViews() {
        // Left-edge swipe to close: it starts only within 18% of the screen edge, with no scrim,
        // and closes past 25% of the width or above a 2400 fling velocity.
        Slidr.attach(this, new SlidrConfig.Builder().position(SlidrPosition.LEFT).sensitivity(1).scrimColor(0).scrimStartAlpha(0).scrimEndAlpha(0).velocityThreshold(2400).distanceThreshold(0.25f).edge(true).edgeSize(0.18f).build());

        cardPagerViewHolder = new PosterFeedDateCardPagerViewHolder(this, new DataPresenterImpl());

        browseModeView = findViewById(R.id.id_btn_browse_mode);
        browseModeView.setOnClickListener(this);
    }

    /**
     * Reloads page 1 for the current dateOrMode; it does nothing before initViews has created the
     * holder.
     */
    private void reloadCards() {
        if (cardPagerViewHolder != null) {
            this.cardPagerViewHolder.requestData("poster/feeds/dates", true, 1, 0, this.dateOrMode);
        }
    }

    private void updateBrowseModeIcon() {
        if (browseModeView != null) {
            // Shows the circulation icon while in random mode and the random icon otherwise,
            // including for date strings.
            browseModeView.setText("random".equals(dateOrMode) ? R.string.icon_common_circulation : R.string.icon_common_random);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_date_card_view;
    }

    @Override
    public boolean saveState(Bundle outState, HashMap<String, Serializable> extras) {
        // Stores the mode as a String under "date", while the launch intent uses a long under the
        // same key; restoreState reads it back as a String.
        outState.putString("date", this.dateOrMode);
        return this.cardPagerViewHolder != null && this.cardPagerViewHolder.saveState(extras);
    }

    @Override
    public void onChildEvent(ViewPage view, String key, String val) {
        // Child pages can ask for a reload with the "reload" key; other keys are ignored.
        if ("reload".equals(key)) {
            this.reloadCards();
        }
    }

    @Override
    public void finish() {
        // The flag defaults to true, so the first finish shows QuickConfigDialogFragment instead
        // of closing and clears the flag; later calls close normally.
        if (SettingsStore.getInstance().getBoolean("hearty_inquiry", true)) {
            SettingsStore.getInstance().putBoolean("hearty_inquiry", false);
            new QuickConfigDialogFragment().showFromActivity(this);
        } else {
            super.finish();
        }
    }

    @Override
    public boolean restoreState(Bundle savedState, HashMap<String, Serializable> extras) {
        // Restores the mode and icon even when the holder is missing, but then reports failure by
        // returning false.
        this.dateOrMode = savedState.getString("date", "");
        updateBrowseModeIcon();
        if (this.cardPagerViewHolder != null) {
            try {
                this.cardPagerViewHolder.restoreState(extras);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 监听到的布局各元素的实现操作回调
     *
     * @param anchor 事件关联元素布局
     * @param action 操作
     * @param param  事件参数，不一定是字符串
     */
    @Override
    public void onViewAction(@NonNull View anchor, String action, Object param) {
        if ("date".equals(action)) {
            RadioPickerActivity.launchFromActivity(this, anchor, action, (String) param, REQUEST_DATE);
        } else if ("guide_view".equals(action)) {
            // Shows CardGuide against the card pager.
            ServiceLocator.get(GuideManager.class).showWithoutView(this, CardGuide.class, 1, cardPagerViewHolder.getViewPager());
        } else if ("share".equals(action) && param != null && param instanceof BaseContent) {//分享
            DialogManager.getInstance().show(getSupportFragmentManager(), ShareBottomDialogFragment.class, ShareBottomDialogFragment.createArguments((BaseContent) param));
        } else if ("layer_long_click".equals(action) && param != null && param instanceof Layer) {
            // For a group, the deepest selected child becomes the target, so menus and later edits
            // act on the inner layer.
            if (param instanceof GroupLayer) {
                this.selectedElement = ((GroupLayer) param).findDeepSelected();
            } else {
                this.selectedElement = (Layer) param;
            }
            List<ItemMenuDialogFragment.MenuItem> menuItems = new ArrayList<>();
            if (this.selectedElement instanceof ImageLayer) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("image_crop", "裁剪图片"));
                menuItems.add(new ItemMenuDialogFragment.MenuItem("image_change", "更换图片"));
            } else if (this.selectedElement instanceof DrawingLabel) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("text_copy", "复制内容"));
                menuItems.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
            } else if (this.selectedElement instanceof QrCodeLayer) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("qrcode_change", "修改内容"));
            }
            // Layer types with no menu entries clear the selection at once, so no stale layer is
            // left for a later result.
            if (menuItems.size() > 0) {
                DialogManager.getInstance().create(null, ItemMenuDialogFragment.class).show(this.getSupportFragmentManager(), ItemMenuDialogFragment.class.getName(), menuItems, this::handleEditAction);
            } else {
                this.selectedElement = null;
            }
        }
    }

    /**
     * 处理编辑操作
     *
     * @param anchor 关联视图
     * @param canceled 菜单回调的标记
     * @param action 选中的操作
     */
    public final void handleEditAction(View anchor, boolean canceled, String action) {
        if ("image_crop".equals(action)) {//裁剪图片
            ImageModel imageModel = ((ImageLayer) this.selectedElement).getProperties();
            // Crop request with the layer's width/height ratio; a valid earlier crop rectangle and
            // rotation are reapplied so the cropper opens on the current framing.
            ImageCropView.CropResult request = new ImageCropView.CropResult(imageModel.getUri(), imageModel.getW() / imageModel.getH(), true);
            CropParams crop = imageModel.getCrop();
            if (crop != null && crop.isValid()) {
                request.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
            }
            ImageCropActivity.launchCropWithFlag(this.currentActivity, "", request.masking(imageModel.getShade()));
        } else if ("image_change".equals(action)) {//更换图片
            // selectedElement is kept here because the picker's result in onActivityResult needs
            // it to pick the ratio and mask.
            ResourcePickerActivity.start(this.currentActivity, "image", "");
        } else if ("text_copy".equals(action)) {//复制文字内容
            DisplayUtils.copyText(this.currentActivity, ((DrawingLabel) this.selectedElement).getProperties().getVal());
            Alerts.showInfo(this.currentActivity, R.string.string_msg_copy_success, 0);
            // Copy and the two text edits clear the selection right away: the copy is done, and
            // each edit callback already holds its own layer.
            this.selectedElement = null;
        } else if ("text_change".equals(action)) {//编辑文字内容
            EditTextBottomDilaogFragment dialog = new EditTextBottomDilaogFragment();
            dialog.showEditDialog(getSupportFragmentManager(), "编辑文本", ((DrawingLabel) this.selectedElement).getProperties().getVal(), null, true, new TextLayerMenu.EditTextCallback((DrawingLabel) this.selectedElement));
            this.selectedElement = null;
        } else if ("qrcode_change".equals(action)) {//修改二维码内容
            EditTextBottomDilaogFragment dialog = new EditTextBottomDilaogFragment();
            dialog.showEditDialog(getSupportFragmentManager(), "编辑二维码内容", ((QrCodeLayer) this.selectedElement).getProperties().getVal(), "网址(http://)或文本", true, new QrCodeMenuHandler.QrTextCallback((QrCodeLayer) this.selectedElement));
            this.selectedElement = null;
        } else {
            // Cancel or any unknown action ends the flow and drops the selection.
            this.selectedElement = null;
        }
    }

    /**
     * 业务处理结果回调拿取
     *
     * @param requestCode 请求代码标记
     * @param resultCode  执行结果代码,和{RESULT_OK}之间判断业务的执行情况
     * @param data        结果的附属信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The "data" extra is read once up front; only the crop and picker branches use it as an
        // object.
        Object object = null;
        if (data != null) {
            object = data.getSerializableExtra("data");
        }
        if (REQUEST_DATE == requestCode && RESULT_OK == resultCode && data != null) {
            // The picker returns seconds; they are multiplied by 1000 for Date and formatted as
            // yyyyMMdd for the next load. A zero or missing value leaves the mode unchanged.
            long date = data.getLongExtra("data", -1L);
            if (this.cardPagerViewHolder != null && date > 0) {
                this.dateOrMode = new SimpleDateFormat("yyyyMMdd").format(new Date(date * 1000));
                updateBrowseModeIcon();
                reloadCards();
            }
        } else if (ImageCropActivity.REQUEST_CODE == requestCode && RESULT_OK == resultCode && data != null) {//图片裁剪事件流程完成
            ImageLayer layer = null;
            //处理更新图片操作
            if (this.selectedElement != null) {
                if (this.selectedElement instanceof ImageLayer) {
                    layer = (ImageLayer) this.selectedElement;
                }
                if (layer == null && this.selectedElement instanceof GroupLayer && ((GroupLayer) this.selectedElement).findDeepSelected() != null) {
                    if (((GroupLayer) this.selectedElement).findDeepSelected() instanceof ImageLayer) {
                        layer = (ImageLayer) ((GroupLayer) this.selectedElement).findDeepSelected();
                    }
                }
            }
            // A missing layer or a result that is not a CropResult shows the resource error
            // instead of changing any layer.
            if (layer != null && object != null && object instanceof ImageCropView.CropResult) {
                ImageCropView.CropResult cropResult = (ImageCropView.CropResult) object;
                layer.applyCrop(cropResult.uri, new CropParams(cropResult.left, cropResult.top, cropResult.right, cropResult.bottom, cropResult.rotate));
            } else {
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
            }
            // The crop result ends the image flow, whether or not it was applied.
            this.selectedElement = null;
        } else if (ResourcePickerActivity.REQUEST_PICK == requestCode && RESULT_OK == resultCode && data != null) {
            if (object != null && object instanceof Material) {
                Material item = (Material) object;
                // Uses the material's uri and falls back to its icon when the uri is empty.
                String img = TextUtils.isEmpty(item.getUri()) ? item.getIcon() : item.getUri();
                String param = data.getStringExtra("param");
                ImageCropView.CropResult result = new ImageCropView.CropResult(img, data.getFloatExtra("ratio", -1f), false);
                // The layer's own width/height ratio replaces the "ratio" extra (default -1) only
                // when both sizes are positive, so a size of zero never causes a division.
                if (this.selectedElement != null && this.selectedElement.getProperties().getW() > 0 && this.selectedElement.getProperties().getH() > 0) {
                    result.ratio = this.selectedElement.getProperties().getW() / this.selectedElement.getProperties().getH();
                    ImageLayer layer = null;
                    if (this.selectedElement instanceof ImageLayer) {
                        layer = ((ImageLayer) this.selectedElement);
                    }
                    if (layer == null && this.selectedElement instanceof GroupLayer && ((GroupLayer) this.selectedElement).findDeepSelected() != null) {
                        if (((GroupLayer) this.selectedElement).findDeepSelected() instanceof ImageLayer) {
                            layer = ((ImageLayer) ((GroupLayer) this.selectedElement).findDeepSelected());
                        }
                    }
                    if (layer != null) {
                        result.masking(layer.getProperties().getShade());
                    }
                }
                // The cropper's result comes back through the ImageCropActivity.REQUEST_CODE
                // branch, which applies it to selectedElement.
                ImageCropActivity.launchCropWithFlag(this, param, result);
            } else {
                this.selectedElement = null;
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
            }
        } else {
            // Other request codes go to the base class and to SocialManager.
            super.onActivityResult(requestCode, resultCode, data);
            SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        if (v.getId() == R.id.back) {
            this.finish();
        } else if (v.getId() == R.id.id_btn_browse_mode) {
            // The button toggles between random and default modes; a chosen date is replaced by
            // "random", not kept.
            if ("random".equals(this.dateOrMode)) {
                this.dateOrMode = "";
                Alerts.showInfo(this, R.string.string_msg_browse_mode_circulation, 0);
            } else {
                this.dateOrMode = "random";
                Alerts.showInfo(this, R.string.string_msg_browse_mode_random, 0);
            }
            updateBrowseModeIcon();
            reloadCards();
        }
    }

    @Override
    public void onDestroy() {
        // If no MainViewActivity is tracked, the splash screen is started with this class name as
        // tag, so closing this screen does not leave the app without its main screen.
        if (App.getInstance2().getLauncher().getActivityTracker().findActivity(MainViewActivity.class) == null) {
            SplashActivity.startSplashWithTag(this, true, null, ProducerCardActivity.class.getName());
        }
        this.selectedElement = null;
        if (this.cardPagerViewHolder != null) {
            this.cardPagerViewHolder.release();
            this.cardPagerViewHolder = null;
        }

        // Global caches and pools are released here, after the card holder is released and before
        // the base class tears down.
        ServiceRegistry.destroy();
        PoolManager.releaseAll();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long date = -1;
        if (intent != null) {
            date = intent.getLongExtra("date", -1);
        }

        // A new intent without a date of at least 20220101 keeps the current mode and cards.
        if (date >= 20220101) {
            this.dateOrMode = date + "";
            updateBrowseModeIcon();
            this.reloadCards();
        }
    }
}
