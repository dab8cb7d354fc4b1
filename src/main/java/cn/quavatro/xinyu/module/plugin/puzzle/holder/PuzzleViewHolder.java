/*
 * Keeps an editable list of images in a RecyclerView and lays them out for joining in one of three
 * modes: "horizontal", "vertical" or "taici". Tapping an item toggles its selection and opens a
 * popup menu. Menu actions record selectedIndex and pendingAction, then launch the image picker or
 * the crop screen, and onActivityResult uses those two fields to place the returned images or
 * crop. In "taici" mode, calcTaiciRatio finds taiciMax, the smallest ratio among valid items, and
 * applyCrop trims each image to a band between begin and end scaled by it. checkCapacity caps the
 * item count by membership, and saveState/restoreState move the mode, band and items through a
 * map.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.holder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import membership.MemberManager;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.puzzle.view.PuzzleItemTouchCallback;
import cn.quavatro.xinyu.module.plugin.puzzle.view.PuzzleRecyclerAdapter;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;

import app.media2.MediaStoreHelper;
import app.toast.Alerts;
import app.ui.host.ViewHost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.manager.ServiceLocator;

import provider.ServiceProvider;

import textlayout.BitmapDecoder;

import mediapicker.MediaQuery;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.state.Stateful;

import popup.MenuPopup;

import puzzle.PuzzleItem;

/**
 * Implements the listener interfaces so it can register itself with the list, the popup and the
 * launchers; the raw ActivityResultCallback means picker and crop results both arrive as Object
 * and are told apart by type.
 */
public class PuzzleViewHolder implements CustomRecyclerView.OnItemClickListener, MenuPopup.OnMenuActionListener, PopupWindow.OnDismissListener, ActivityResultCallback, Stateful {

    public final CustomRecyclerView recyclerView;
    public final ViewHost host;
    /**
     * The adapter holds the item list; this class edits getDatas() directly and then sends the
     * matching notify call itself.
     */
    public final PuzzleRecyclerAdapter adapter = new PuzzleRecyclerAdapter();
    public MenuPopup popupMenu;
    public String mode;
    /**
     * A value of zero or below means not yet computed; applyCrop recomputes it before cropping.
     */
    public float taiciMax;
    /**
     * begin and end are fractions of the height scaled by taiciMax, not pixel values.
     */
    public float taiciBegin;
    public float taiciEnd;
    public ActivityResultLauncher<Boolean> imageLauncher;
    public ActivityResultLauncher<ImageCropView.CropResult> cropLauncher;
    /**
     * The last menu action. It is read only when picker results arrive, to decide whether the
     * selected item is removed first.
     */
    public  String pendingAction;
    // 当前正在操作的 item 索引（add_before/add_after/replace/crop 等）
    public int selectedIndex = -1;
    /**
     * Example: a 1080 px wide image may not be cropped below 1080 / 15 = 72 px, or below its own
     * height if that is smaller.
     */
    public final float minItemSize = 15F; //台词模式下计算最小裁剪高度时对图片宽度的除数

    public PuzzleViewHolder(ViewHost host, CustomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.host = host;
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setOnItemClickListener(this);
        // With no change animation, notifyItemChanged after a crop redraws the item at once.
        this.recyclerView.getItemAnimator().setChangeDuration(0);
        // 添加拖拽排序回调
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new PuzzleItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //=====================================================================================
    public static int getMaxImageCount() {
        // Members may join 99 images, others 9.
        return MemberManager.getInstance().isMember() ? 99 : 9;
    }

    public PuzzleRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void launchPicker() {
        // checkCapacity has already shown its own warning or dialog when it returns null, so this
        // only has to stop.
        MediaQuery mediaQuery = checkCapacity(false  );  //mediaQuery == null 说明已经超过限制
        if (mediaQuery != null && imageLauncher != null) {
            // -1 makes onActivityResult append the picked images at the end.
            this.selectedIndex = -1;
            // Multi-select is requested unless the query's max() is 0 or 1.
            imageLauncher.launch( mediaQuery.max() != 0 && mediaQuery.max() != 1  );
        }

    }

    // 移除指定位置的item，位置无效时移除当前选中的item
    public void removeItem(int position) {
        // An out-of-range position falls back to the selected one; with no selection this is -1
        // and nothing is removed.
        if(position < 0 || position >= adapter.getDatas().size()){
            position = adapter.getSelectedPosition();
        }
        //检查一下是否有效
        if(position >= 0){
            dismissPopup();
            adapter.removeItem(position);
        }
    }
    // 在指定位置插入新item
    public void insertItem(PuzzleItem newItem, int position){
        if (newItem != null && newItem.isValid()) {
            // An out-of-range position appends. Example: with 3 items, position 7 becomes 3.
            if(position < 0 || position >= adapter.getDatas().size()){
                position = adapter.getDatas().size();
            }
            adapter.getDatas().add(position ,newItem);
            adapter.notifyItemInserted(position);
            recyclerView.smoothScrollToPosition(position);
            // Also clears the selection, through toggleSelection(-1).
            dismissPopup();
        }
    }

    public void dismissPopup() {
        // The selection is cleared even when no popup is showing.
        adapter.toggleSelection(-1);
        if (popupMenu != null && popupMenu.isShowing())  {
            popupMenu.dismiss();
        }
    }

    // 获取所有 items
    public List<PuzzleItem> getItems() {
        return adapter.getDatas();
    }

    //==================================================================================
    public final MediaQuery checkCapacity(boolean replace) {
        //检查图片数量是否超出当前等级的上限
        int tip = getMaxImageCount() + (replace ? 1 : 0) - adapter.getItemCount();
        // 如果还能添加的图片数量小于1，说明已经超过限制，需要弹窗提示
        if (tip < 1) {
            // 超过限制，弹窗提示，自动判断是超过9张还是超过当前等级的上限，并提供相应的操作按钮
            if (adapter.getItemCount() > 9) {
                // Example of the room count: a non-member with 9 items gets 9 + 0 - 9 = 0 when
                // adding, so it is blocked, but 9 + 1 - 9 = 1 when replacing, because the replaced
                // item leaves first. More than 9 items here only gets this plain warning, with no
                // upgrade offer.
                Alerts.showWarning(null, R.string.string_image_join_max_error, R.string.string_hint);
            } else {
                if (!MemberManager.getInstance().isMember()) {
                    // Non-members at the cap are offered membership; the early return means no
                    // generic warning is shown as well.
                    new ConfirmDialogFragment().showWithListener(host.getSupportFragmentManager(), -1,
                            R.string.string_msg_vip_max_join,
                            R.string.string_member_add,
                            R.string.string_cancel,
                            new MemberManager.MemberPayClickListener());
                    return null;
                } else {
                    Alerts.showWarning(null, R.string.string_add_image_retry_msg, R.string.string_hint);
                }
            }
            return null;
        }
        // The remaining room is passed negated as the query's first argument.
        return new MediaQuery(tip * -1, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
    }


    public String getMode() {
        return mode;
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> states) {
        // An empty list saves nothing and reports false.
        if( adapter.getItemCount() < 1) return false;
        states.put("pvh_mode",this.mode);
        states.put("pvh_taici_max",this.taiciMax);
        states.put("pvh_taici_begin", this.taiciBegin);
        states.put("pvh_taici_end", this.taiciEnd);
        states.put("pvh_items", (Serializable) adapter.getDatas());
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> states) throws Exception {
        // calcCrop is false so the restored crops are kept. setMode may still run calcTaiciRatio
        // on the current list, but the three values below then overwrite what it set.
        setMode((String) states.get("pvh_mode"),false);
        this.taiciMax = (Float) states.get("pvh_taici_max");
        this.taiciBegin  = (Float) states.get("pvh_taici_begin");
        this.taiciEnd  = (Float) states.get("pvh_taici_end");
        adapter.setDatas((Collection<PuzzleItem>) states.get("pvh_items"));
        adapter.notifyDataSetChanged();
    }

    public final boolean calcTaiciRatio() {
        // 999 is a sentinel; any valid item's ratio replaces it through Math.min. Example: ratios
        // 0.75 and 0.5 give 0.5.
        this.taiciMax = 999f;
        Iterator<PuzzleItem> iterator = adapter.getDatas().iterator();
        while (iterator.hasNext()) {
            PuzzleItem item = iterator.next();
            if (item != null && item.isValid()) {
                this.taiciMax = Math.min(this.taiciMax, item.ratio);
            }
        }
        // 没有有效图片时无法计算比例
        if (this.taiciMax == 999f) {
            // -1 stays below 0, so the next applyCrop tries this calculation again.
            this.taiciMax = -1f;
            return false;
        } else {
            // 默认裁剪范围
            this.taiciEnd = 0.98333335F;
            this.taiciBegin = 0.98333335F - 0.125F;
            return  true;
        }
    }

    public final void applyCrop(float begin, float end,boolean force) {
        // 检查是否需要更新 end
        if (end < begin) {
            // An inverted range collapses to zero height; the minimum height below then widens it.
            end = begin;
        }
        // Unless forced, a change under 0.01 on both ends is ignored, so small slider moves do not
        // re-crop every item.
        if(!force && Math.abs(begin - this.taiciBegin) < 0.01F && Math.abs(end - this.taiciEnd) < 0.01F){
            return;
        }
        // 台词模式下比例尚未计算时先计算，无有效图片则不处理
        if(this.taiciMax <= 0F){if(!calcTaiciRatio()) return; }
            
        // Stored only after the ratio check, so a failed calculation leaves the old range in
        // place.
        this.taiciBegin = begin;
        this.taiciEnd = end;
        
        int count = this.adapter.getItemCount();
        PuzzleItem item;
        for (int i = 0; i < count; i++) {
            item = this.adapter.getItem(i);
            if (item == null || !item.isValid()) continue;
            
            // 按最小比例换算出的图片高度（基于当前图片的原始宽度）
            float ih = item.width() / this.taiciMax;
            float minh = Math.min(item.width() / minItemSize, item.height());
            // 根据 begin/end 计算裁剪范围（像素）
            float topCrop = Math.max(0F,item.height() - ih * (1F - begin)) ;
            float bottomCrop = Math.min(item.height(),item.height() - ih * (1F - end)) ;
            // 确保最小高度（不能小于 minh）
            float cropHeight = bottomCrop - topCrop;
            // A band thinner than minh is rebuilt as exactly minh tall from topCrop. When
            // bottomCrop is below minh, topCrop becomes 0 and the band fits, because minh never
            // exceeds the image height.
            if (cropHeight < minh) {
                topCrop = Math.max(0F, bottomCrop - minh);
                bottomCrop = topCrop + minh;
            }
            cropHeight = bottomCrop - topCrop;
            // The first item keeps everything from its top down to bottomCrop, so its ratio uses
            // bottomCrop. In the example above that is 1080 / 1404 ≈ 0.77, while later items get
            // 1080 / 270 = 4.
            item.ratio = (item.width() * 1F) / (i == 0 ? bottomCrop : cropHeight);
            // Crop edges are passed as fractions of the width and height.
            item.crop(0F, i ==0 ? 0F : topCrop / item.height(),1F, bottomCrop / item.height());
        }
        adapter.notifyDataSetChanged();
    }

    public void setTaiciRange(float begin, float end,boolean force) {
        // Range changes are ignored outside "taici" mode.
        if (!"taici".equals(this.mode)) return;
        applyCrop(begin, end,force);
    }

    public float getTaiciBegin() {
        return this.taiciBegin;
    }

    public float getTaiciEnd() {
        return this.taiciEnd;
    }

    // 设置图片选择启动器
    public void setImageLauncher(ActivityResultLauncher<Boolean> launcher) {
        this.imageLauncher = launcher;
    }

    public void setCropLauncher(ActivityResultLauncher<ImageCropView.CropResult> launcher) {
        this.cropLauncher = launcher;
    }

    public void setItems(Collection<PuzzleItem>  items){
        adapter.setDatas(items);
    }

    /**
     * 设置 CustomRecyclerView 的滚动方向
     */
    public final void setOrientation(int orientation) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // A missing layout manager is created and sized; an existing one with the same orientation
        // is left as it is.
        if (layoutManager == null) {
            layoutManager = new CellLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
        } else if (orientation == layoutManager.getOrientation()) {
            return;
        }
        int padding = DisplayUtils.dp2px(28F);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Horizontal mode uses a fixed 360 dp height and vertical fills the parent; the padding is
        // the same in both.
        if (orientation == RecyclerView.HORIZONTAL) {
            params.height = DisplayUtils.dp2px(360F);
            recyclerView.setPadding(padding, padding, padding, padding);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setPadding(padding, padding, padding, padding);
        }
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutParams(params);
    }

    /**
     * 横向\纵向\台词拼图
     * */
    public void setMode(String mode , boolean calcCrop) {
        // Setting the same mode again does nothing, so existing crops are not reset.
        if (TextUtils.equals(this.mode, mode)) return;
        this.mode = mode;
        if ("taici".equals(mode)) {
            this.setOrientation(RecyclerView.VERTICAL);
            // With valid items this resets begin/end to the default band, which the forced
            // applyCrop then uses.
            calcTaiciRatio();
            if(calcCrop){
                applyCrop(this.taiciBegin, this.taiciEnd, true);
            }

        } else {
            boolean horizontal = "horizontal".equals(this.mode);
            this.setOrientation(horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
            // 进入 horizontal/vertical 时把所有图片的裁切框和比例恢复到图片完整尺寸
            if(calcCrop){
                int count = this.adapter.getItemCount();
                PuzzleItem item;
                for (int i = 0; i < count; i++) {
                    item = this.adapter.getItem(i);
                    if (item == null || !item.isValid()) continue;
                    // Restores the full-image ratio (width / height) and the full crop box.
                    item.ratio = (item.width() * 1F) / item.height();
                    item.crop(0F, 0F, 1F, 1F);
                }
                adapter.notifyDataSetChanged();
            }
        }
        dismissPopup();
    }

    public PuzzleItem createItem(String url, BitmapDecoder decoder) {
        // Uses the service provider's decoder when none is passed.
        if(decoder == null) decoder = ServiceProvider.get(BitmapDecoder.class);
        int[] wh = decoder.readSize(recyclerView.getContext(), Uri.parse(url));
        // An unreadable size falls back to a 1080 × 1080 square.
        return wh != null  ? new PuzzleItem(url, wh[0], wh[1]) : new PuzzleItem(url, 1080, 1080);
    }

    /**
     * 返回当前orientation
     * @return 0是水平，1是垂直
     * */
    public int getOrientation(){
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Anything other than a LinearLayoutManager, including none, is reported as vertical.
        if(layoutManager == null || !(layoutManager instanceof LinearLayoutManager)){
            return RecyclerView.VERTICAL;
        }
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    //=========================================================================================
    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // When toggleSelection reports true, the menu is shown; otherwise any open menu is closed.
        if (adapter.toggleSelection(position)) {
            showMenu();
        } else if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder,  int position, float x, float y) {
        // Long presses are not consumed.
        return false;
    }

    // 实现 popupMenu 菜单动作回调
    @Override
    public boolean onMenuAction(View container, String action) {
        // Repeated fast taps are dropped before pendingAction changes.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) return false;
        this.pendingAction = action;
        if ("add_before".equals(action)) { // 在当前选中item之前插入
            MediaQuery param = checkCapacity(false);
            if (param == null || imageLauncher == null) return  false;
            // With no selection this is -1, so the picked images are appended; "add_after" would
            // give 0 and insert at the front.
            this.selectedIndex = adapter.getSelectedPosition();
            this.imageLauncher.launch(  param.max() != 0 && param.max() != 1);
        } else if ("add_after".equals(action)) { // 在当前选中item之后插入
            MediaQuery param = checkCapacity(false);
            if (param == null || imageLauncher == null) return  false;
            this.selectedIndex = adapter.getSelectedPosition() + 1;
            this.imageLauncher.launch(  param.max() != 0 && param.max() != 1);
        } else if ("remove".equals(action)) { // 移除当前选中item
            // Removes the selected item and clears the selection; the menu remains set to be
            // dismissed by dismissPopup.
            adapter.removeItem(adapter.getSelectedPosition());
            dismissPopup();
        } else if ("replace".equals(action)) { // 在当前选中item位置替换
            // true leaves room for one extra image, because the replaced item is removed before
            // insertion.
            MediaQuery param = checkCapacity(true);
            if (param == null || imageLauncher == null) return  false;
            this.selectedIndex = adapter.getSelectedPosition();
            this.imageLauncher.launch( param.max() != 0 && param.max() !=1);
        } else if ("crop".equals(action)) { // 裁剪当前item
            this.selectedIndex = adapter.getSelectedPosition();
            // The crop screen opens only for an in-range selection and a set launcher.
            if (selectedIndex >= 0  && selectedIndex < adapter.getItemCount() && cropLauncher != null) {
                PuzzleItem selected = adapter.getItem(selectedIndex);
                this.cropLauncher.launch(selected);
            }
        }
        // Always false, whatever the action did.
        return false ;
    }

    @Override
    public void onActivityResult(Object data) {
        if (data != null) {
            if (data instanceof ImageCropView.CropResult) {
                // The crop applies to the index recorded when "crop" ran, and only if it is still
                // in range.
                if(selectedIndex >= 0 && selectedIndex < adapter.getItemCount()){
                    //应用裁剪
                    ImageCropView.CropResult res = (ImageCropView.CropResult)data;
                    PuzzleItem item = adapter.getItem(selectedIndex);
                    item.ratio = res.ratio;
                    item.crop(res.left,res.top,res.right,res.bottom,res.rotate);
                    adapter.notifyItemChanged(selectedIndex);
                }
            }else if(data instanceof List){
                //图片选择回馈
                List<Uri> uris = (List<Uri>) data;
                if (uris.size() > 0) {
                    dismissPopup();
                    if ("replace".equals(pendingAction)) {
                        // Removing first puts the new images in the replaced slot. Example: 5
                        // items, replace index 2 with 2 picks: 4 items remain, then 2 are inserted
                        // at 2, giving 6.
                        if (this.selectedIndex >= 0) adapter.removeItem(this.selectedIndex);
                    }
                    // An index equal to the count is kept and appends; anything else out of range
                    // also appends.
                    if ( this.selectedIndex < 0 ||  this.selectedIndex > adapter.getItemCount()) {
                        this.selectedIndex = adapter.getItemCount();
                    }
                    //读取图片尺寸并创建 item
                    BitmapDecoder decoder = ServiceLocator.get(BitmapDecoder.class);
                    List<PuzzleItem> items = new ArrayList<>();
                    for (Uri src : uris) {
                        items.add(createItem(src.toString(), decoder));
                    }
                    // Inserted as one batch, so a single range notification covers them all.
                    adapter.getDatas().addAll(this.selectedIndex, items);
                    adapter.notifyItemRangeInserted( this.selectedIndex, items.size());
                    recyclerView.smoothScrollToPosition( this.selectedIndex);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Closing the popup in any way clears the item selection.
        adapter.toggleSelection(-1);
    }


    //==================================================弹出菜单================================================================================

    public final void showMenu() {
        // The popup is built once and reused.
        if (popupMenu == null) {
            Context context = recyclerView.getContext();
            MenuPopup.Item[] items = new MenuPopup.Item[]{
                    new MenuPopup.Item(R.string.icon_puzzle_add_before, R.string.string_add_before, "add_before"),
                    new MenuPopup.Item(R.string.icon_layer_delete, R.string.string_delete, "remove"),
                    new MenuPopup.Item(R.string.icon_image_replace, R.string.string_replace, "replace"),
                    new MenuPopup.Item(R.string.icon_image_crop, R.string.string_crop, "crop"),
                    new MenuPopup.Item(R.string.icon_puzzle_add_after, R.string.string_add_after, "add_after")
            };
            popupMenu = new MenuPopup(context, 0, items);
            // Not focusable and not closed by outside touches, so taps on other items still reach
            // the list while it is open.
            popupMenu.setFocusable(false);
            popupMenu.setOutsideTouchable(false);
            popupMenu.setOnDismissListener(this);

        }
        popupMenu.setOnMenuActionListener(this);
        if (!popupMenu.isShowing()) {
            // Shown higher above the bottom in "taici" mode (180 dp against 120 dp).
            popupMenu.showAtLocation(recyclerView, Gravity.BOTTOM, 0, DisplayUtils.dp2px("taici".equals(this.mode) ? 180F : 120F));
        }
    }




}
