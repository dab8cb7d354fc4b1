/*
 * Supplies the rows and click handling shared by layer menus: alpha, position, depth, copy,
 * delete, the visibility, disable and lock toggles, publishing, and layer attributes. Subclasses
 * add their own rows in appendMenus and then call this appendMenus, and any param onMenuClick does
 * not handle is passed to the abstract createExtraFragment. A click either returns a bottom
 * fragment bound to the selected layer, or acts at once and returns null. Toggle rows are built
 * and later relabelled in place by the update*Item methods, which choose text, icon and selected
 * flag from the layer's current flag.
 */
package app.drawing.textlayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerAlphaFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerAttributeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerBackgroundFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerDeepFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerFlipFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerPositionFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerRelationFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import app.account.AccountManager;
import app.resources.AppContext;
import app.geometry.DensityUtil;
import app.manager.DialogManager;
import app.display.DisplayUtils;
import app.drawing.callback.WeakClickListener;
import app.drawing.edit.DrawingMenuController;
import app.drawing.menu.BaseMenu;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.GroupLayer;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.function.ElementPostFunction;
import app.function.ElementResourceCheckFunction;
import app.toast.Alerts;
import app.ui.observer.ResultObserver;

public abstract class BaseLayerMenu extends BaseMenu {
    public BaseLayerMenu(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    /**
     * Adds the row whose param layer_background opens LayerBackgroundFragment in onMenuClick.
     */
    public void addBackgroundMenu(List<ControlMenuBean> items,Layer selectLayer, boolean select){
        items.add(new FontIconControlMenuBean(R.string.string_layer_background, R.string.icon_padding,"layer","layer_background"));
    }

    /**
     * Adds the row whose param layer_relation opens LayerRelationFragment in onMenuClick.
     */
    public void addRelationMenu(List<ControlMenuBean> items,Layer selectLayer, boolean select){
        items.add(new FontIconControlMenuBean(R.string.string_menu_layer_relation, R.string.icon_layer_relation,"layer","layer_relation"));
    }

    @Override
    public void appendMenus(List<ControlMenuBean> items, Layer selectLayer, boolean select) {
        // The common actions are added only when select is false, and the three toggles only
        // when a layer is also given. Each toggle is built from the layer's current state.
        if(!select){
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_alpha, R.string.icon_layer_alpha,"layer","layer_alpha"));
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_move, R.string.icon_move,"layer","layer_position"));
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_deep, R.string.icon_layer,"layer","layer_deep"));
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_copy, R.string.icon_layer_copy,"layer","layer_copy"));
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_delete, R.string.icon_layer_delete,"layer","layer_delete"));
            if(selectLayer!=null) {
                // The toggles pass null so fresh beans are created; their labels reflect the
                // layer's flags at the moment the menu is built.
                items.add(updateVisibleItem(selectLayer.getData().isVisible(),null));
                items.add(updateDisabledItem(selectLayer.getData().isDisabled(),null));
                items.add(updateLockItem(selectLayer.getData().isLock(),null));
            }
            // Publishing is offered only to accounts holding the poster element post permission.
            if(AccountManager.getInstance().hasPermission("app:poster_element:post")) {
                items.add(new FontIconControlMenuBean(R.string.string_menu_layer_publish_element, R.string.icon_layer_upload, "layer", "layer_publish_element"));
            }
        }
        // Runs whether or not select is set: every non-group layer gets the attribute row at the
        // end of the list.
        if(selectLayer==null) return;
        if(!(selectLayer instanceof GroupLayer)) {
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_attribute, R.string.icon_layer_attribute, "layer", "layer_attribute"));
        }
    }

    /**
     * Called for any param onMenuClick does not recognise; a subclass returns its own fragment, or
     * null to show nothing.
     */
    public abstract BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean item, DrawingMenuController controller, Layer selectedLayer, RecyclerView listView, int position);

    @Override
    public BottomFragment onMenuClick(AppCompatActivity activity, ControlMenuBean item, DrawingMenuController controller, Layer selectedLayer, RecyclerView listView, int position) {
        // Params are tested in order; fragment branches bind the fragment to selectedLayer through
        // getLayerFragment, and action branches do their work and return null.
        if("layer_position".equals(item.getParam())){
            return getLayerFragment(LayerPositionFragment.class, selectedLayer);
        }else if("layer_flip".equals(item.getParam())){
            return getLayerFragment(LayerFlipFragment.class, selectedLayer);
        }else if("layer_attribute".equals(item.getParam())){
            return getLayerFragment(LayerAttributeFragment.class, selectedLayer);
        }else if("layer_scale".equals(item.getParam())){
            // Each toggle flips the flag on the layer first and then reads the new value back from
            // its data, so the row follows the stored state; e.g. a visible layer becomes hidden
            // and updateVisibleItem then gives the row the visible text with selected true.
            selectedLayer.setLockScale( !selectedLayer.getData().isLockScale());
            if(item instanceof FontIconControlMenuBean){
                updateScaleItem(selectedLayer.getData().isLockScale(),(FontIconControlMenuBean) item);
                // Only the clicked row is rebound, and the adapter is expected to be set.
                listView.getAdapter().notifyItemChanged(position);
            }
            item.setState(true);
            return  null;
        }else if("layer_visible".equals(item.getParam())){
            selectedLayer.setVisible(!selectedLayer.getData().isVisible());
            if(item instanceof FontIconControlMenuBean){
                updateVisibleItem(selectedLayer.getData().isVisible(),(FontIconControlMenuBean) item);
                listView.getAdapter().notifyItemChanged(position);
            }
            return null;
        }else if("layer_disabled".equals(item.getParam())){
            selectedLayer.setDisabled( !selectedLayer.getData().isDisabled());
            if(item instanceof FontIconControlMenuBean){
                updateDisabledItem(selectedLayer.getData().isDisabled(),(FontIconControlMenuBean) item);
                listView.getAdapter().notifyItemChanged(position);
            }
            item.setState(true);
            return  null;
        }else if("layer_lock".equals(item.getParam())){
            selectedLayer.setLock(!selectedLayer.getData().isLock());
            if(item instanceof FontIconControlMenuBean){
                updateLockItem(selectedLayer.getData().isLock(),(FontIconControlMenuBean) item);
                listView.getAdapter().notifyItemChanged(position);
            }
            item.setState(true);
            return null;
        }else if("layer_deep".equals(item.getParam())){
            return getLayerFragment(LayerDeepFragment.class, selectedLayer);
        }else if("layer_alpha".equals(item.getParam())){
            return getLayerFragment(LayerAlphaFragment.class, selectedLayer);
        }else if("layer_copy".equals(item.getParam())){
            // The copy is built from the layer's data; nothing is inserted when the copy is null
            // or the controller or its drawing view is missing.
            DrawingLayer layer = DensityUtil.copyDrawing(selectedLayer.getData());
            if(layer!=null && controller!=null && controller.getDrawingView()!=null){
                // The copy is offset by 50 on each axis so it does not sit exactly over the
                // original, then inserted through the editor at index -1.
                layer.offset(50.0F,50.0F);
                controller.getEditor().insertLayers(-1, DrawingLayerHelper.create(layer));
            }
            item.setState(true);
            return null;
        }else if("layer_delete".equals(item.getParam())){
            // Nothing is removed here; the confirm dialog gets a WeakClickListener built from the
            // layer and controller, and what happens on confirm is left to that listener.
            DialogManager.getInstance().getDialog(DrawingEditerActivity.class.getName(),ConfirmDialogFragment.class).showWithListener(activity.getSupportFragmentManager(),R.string.string_layer_delete_hint,R.string.string_layer_delete_tip_msg,R.string.string_layer_delete_submit,0,new WeakClickListener(selectedLayer,controller));
            item.setState(true);
            return null;
        }else if("layer_copy_clipboard".equals(item.getParam())){
            // The layer data is converted to a DrawingLayer, serialised to JSON with Gson and put
            // on the clipboard, followed by a success alert.
            DrawingLayer layer = DensityUtil.convert(selectedLayer.getData());
            DisplayUtils.copyToClipboard(activity,new Gson().toJson(layer));
            Alerts.showSuccess(null,"图层代码复制成功!",null);
            return null;
        }else if("layer_relation".equals(item.getParam())){
            return getLayerFragment(LayerRelationFragment.class, selectedLayer);
        }else if("layer_publish_element".equals(item.getParam())){
            // Nothing is published unless checkLogin passes, but the item is marked afterwards
            // either way.
            if(UserAuthorizeActivity.checkLogin(activity,null)) {
                // The loading dialog may be null, so progress is set to 99 only when one was
                // shown.
                ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showDialog(activity, ScheduleLoadingDialogFragment.class, null);
                if (dialog != null) {
                    dialog.onProgressStep(99);
                }
                // check the layer's resources and post it as an element off the main thread
                Observable.just(selectedLayer)
                        .subscribeOn(Schedulers.io())
                        .map(new ElementResourceCheckFunction())
                        .map(new ElementPostFunction(-1L))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver(AppContext.getString(R.string.string_drawing_publish_success)));
            }
            item.setState(true);
            return null;
        }else if("layer_background".equals(item.getParam())){
            return getLayerFragment(LayerBackgroundFragment.class, selectedLayer);
        }
        // Params that no branch above matched reach the subclass.
        return createExtraFragment(activity, item, controller, selectedLayer, listView, position);
    }

    /**
     * With a null item a blank layer_visible bean is created; otherwise the given bean is
     * relabelled in place and returned so the caller can refresh its row.
     */
    public ControlMenuBean updateVisibleItem(boolean visible, FontIconControlMenuBean item){
        if(item==null){
            item = new FontIconControlMenuBean("","","layer","layer_visible");
        }
        // A visible layer gets the gone text and icon with selected false; a hidden one gets the
        // visible text and icon with selected true.
        if( visible){
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_gone));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_layer_gone_2_2));
            item.setSelect(false);
        }else {
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_visible));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_layer_visible_2));
            item.setSelect(true);
        }
        return item;
    }

    public ControlMenuBean updateDisabledItem(boolean disabled, FontIconControlMenuBean item){
        if(item==null){
            item = new FontIconControlMenuBean("","","layer","layer_disabled");
        }
        // A disabled layer gets the undisabled text with selected true; an enabled one gets the
        // disabled text with selected false.
        if( disabled){
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_undisabled));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_drag));
            item.setSelect(true);
        }else {
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_disabled));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_lock_drag));
            item.setSelect(false);
        }
        return item;
    }

    public ControlMenuBean updateLockItem(boolean lock, FontIconControlMenuBean item){
        if(item==null){
            item = new FontIconControlMenuBean("","","layer","layer_lock");
        }
        // A locked layer gets the unlock text and icon with selected true; an unlocked one gets
        // the lock text with selected false.
        if( lock){
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_unlock));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_unlock_1));
            item.setSelect(true);
        }else {
            item.setText(DisplayUtils.getContext().getString(R.string.string_menu_layer_lock));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_lock_1));
            item.setSelect(false);
        }
        return item;
    }

    public ControlMenuBean updateScaleItem(boolean lock, FontIconControlMenuBean item){
        if(item==null){
            item = new FontIconControlMenuBean("","","layer","layer_scale");
        }
        // Here the selected flag runs opposite to the lock: a locked scale gets the unlock text
        // with selected false, an unlocked one the lock text with selected true.
        if( lock){
            item.setText(DisplayUtils.getContext().getString(R.string.string_layer_unlock_scale));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_layer_unlock_scale));
            item.setSelect(false);
        }else {
            item.setText(DisplayUtils.getContext().getString(R.string.string_layer_lock_scale));
            item.setIcon(DisplayUtils.getContext().getString(R.string.icon_layer_lock_scale));
            item.setSelect(true);
        }
        return item;
    }

}
