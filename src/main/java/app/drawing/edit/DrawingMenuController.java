/*
 * Drives the bottom editing menu of a drawing screen. One horizontal recycler's rows are rebuilt
 * from one of four menu handlers, chosen by the mode field: common, add-layer, selected layer or
 * background. Layer events from the scene, the drawing container and the layer popup arrive
 * through the listener methods and end in setSelectedLayer, or in a bottom fragment handed to the
 * activity as a BottomFragmentListener. Results from the image picker, the cropper and the
 * material picker are routed through handleActivityResult into existing image layers or new
 * layers. Bottom fragments and menu handlers are cached by name in two maps, which release clears
 * along with every view reference.
 */
package app.drawing.edit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.MenuDividerBean;
import cn.quavatro.xinyu.module.drawing.cell.menu.ColorMenuItemCell;
import cn.quavatro.xinyu.module.drawing.cell.menu.FontIconMenuItemCell;
import cn.quavatro.xinyu.module.drawing.cell.menu.IconColorMenuItemCell;
import cn.quavatro.xinyu.module.drawing.cell.menu.IconMenuItemCell;
import cn.quavatro.xinyu.module.drawing.cell.menu.MenuDividerItemCell;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.dialog.impl.QRCodeContentDialogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerAttributeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerDeepFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.group.GroupLayerEditFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.sticker.StickerLayerEditFragment;
import cn.quavatro.xinyu.module.widget.SmoothAnimLayout;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawing.DrawingHost;
import app.drawing.callback.DialogTextCallback;
import app.drawing.callback.ImageLayerCallback;
import app.drawing.callback.MaterialLayerCallback;
import app.drawing.callback.TextLayerCallback;
import app.drawing.layer.LayerManagerWindow;
import app.drawing.menu.AddLayerMenu;
import app.drawing.menu.BaseMenu;
import app.drawing.menu.CommonLayerMenu;
import app.drawing.menu.MenuDispatcher;
import app.drawing.textlayer.BackgroundLayerMenu;
import app.drawing.textlayer.QrCodeMenuHandler;
import app.drawing.textlayer.TextLayerMenu;
import app.callback.BottomFragmentListener;
import app.scene.Scene;
import app.toast.Alerts;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.ImageLayer2;
import app.drawing2.Layer;
import app.drawing2.LayerListener;
import app.drawing2.QrCodeLayer;
import app.drawing2.DrawingLabel;
import app.text.LogoLayer;
import app.text.TextElement;
import app.manager.DialogManager;
import app.core.NotificationHelper;
import app.manager.ServiceLocator;
import app.drawing.model.CropParams;
import app.core.DataSource;
import app.drawing.design.Design;
import resource.ClickGuard;
import app.material.Material;
import face.FaceDetectLoader;
import image.segment.CachedSegmenter;
import app.state.Stateful;

/**
 * Acts at once as listener for the menu recycler, the layer popup, the bottom container's slide,
 * the scene and the container's layer touches. The constructor registers it with all of these
 * except the popup, which receives it in showMenuPopup.
 */
public class DrawingMenuController extends RefreshTarget implements CustomRecyclerView.OnLoadListener, LayerManagerWindow.LayerActionListener, SmoothAnimLayout.SmoothAnimListener, Stateful, Scene.LayerListener, LayerListener {
    
    /**
     * Values for mode. The field holds -1 until a menu is first shown, and handleBackPressed
     * treats -1 like MODE_COMMON.
     */
    public static final int MODE_COMMON = 1;
    public static final int MODE_ADD_LAYER = 2;
    public static final int MODE_LAYER = 3;
    public static final int MODE_BACKGROUND = 4;
    
    /**
     * Created lazily by showMenuPopup and reused afterwards; release dismisses it if it is
     * showing.
     */
    public LayerManagerWindow menuPopup;
    
    public View container;
    public View menuLayout;
    public View addButton;
    
    public CustomRecyclerView menuRecycler;
    /**
     * True while the add button is rotated to 45 degrees. Only animateMenuButton writes it, and
     * onAddLayerClick reads it to choose between opening the add menu and collapsing.
     */
    public boolean expanded = false;
    public int mode = -1;
    
    /**
     * The layer whose menu is shown in MODE_LAYER, or null when no layer is selected. It is also
     * the default target of showBottomFragment and the layer that crop and picker results replace.
     */
    public Layer currentLayer;
    /**
     * Handlers cached by type key by getMenuHandler, and released one by one in release.
     */
    public final Map<String, BaseMenu> menuHandlers = new HashMap<>();
    public final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
    /**
     * Bottom fragments cached by class name, so repeated opens reuse one instance. The same map is
     * handed to every menu handler and to each fragment returned from a menu click, so they all
     * share this cache.
     */
    public final Map<String, BottomFragment> fragments = new HashMap<>();
    /**
     * Used only by the "click" value in onValueChanged, keyed by the target layer's string form.
     * It is separate from the ClickGuard fetched from ServiceLocator in onItemClick.
     */
    public final ClickGuard clickFilter = new ClickGuard();
    
    public AppCompatActivity activity;
    
    public DrawingView drawingView;
    public DrawingViewContainer drawingContainer;
    
    /**
     * Requires the activity layout to contain every id looked up here. Cells are registered before
     * the adapter is set on the recycler. The bottom container starts at translation zero.
     * showCommonMenu then moves mode from -1 to MODE_COMMON, so rows exist before any event
     * arrives.
     */
    public DrawingMenuController(AppCompatActivity activity, View.OnClickListener callback) {
        this.activity = activity;
        container = activity.findViewById(R.id.id_drawing_edit_container);
        drawingContainer = activity.findViewById(R.id.drawerLayout);
        drawingView = activity.findViewById(R.id.drawing);
        drawingView.getLayerManager().setSceneListener(this);
        drawingContainer.setLayerTouchListener(this);
        menuLayout = activity.findViewById(R.id.menuLayout);
        addButton = menuLayout.findViewById(R.id.id_drawing_btn_add_layer);
        menuRecycler = menuLayout.findViewById(R.id.id_drawing_menu_recycler);
        menuRecycler.setOnItemClickListener(this);
        menuRecycler.setLayoutManager(new CellLinearLayoutManager(menuRecycler.getContext(), RecyclerView.HORIZONTAL, false));
        menuRecycler.setHasFixedSize(true);
        registerCells(adapter);
        menuRecycler.setAdapter(adapter);
        addButton.setOnClickListener(callback);
        
        SmoothAnimLayout animLayout = activity.findViewById(R.id.bottomContainer);
        animLayout.setSmoothListener(this);
        animLayout.setTranslationY(0.0f, false);
        
        showCommonMenu();
    }
    
    /**
     * Pops every back-stack entry, including the bottom-most one. onLayerUpdated posts this call
     * when the selected layer changes.
     */
    public final void popAllFragments() {
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    
    /**
     * Posted by onLayerChanged for a null layer, so the current layer's menu is rebuilt after the
     * recycler's pending work.
     */
    public final void reselectLayer() {
        refreshSelectedLayer();
    }
    
    /**
     * Pops only the top back-stack entry; onSettled posts this call.
     */
    public final void popFragment() {
        activity.getSupportFragmentManager().popBackStack();
    }
    
    /**
     * Returns true when the request code is consumed here with RESULT_OK and non-null data, and
     * false otherwise so the caller can pass the result on. entrance must be an Activity or a
     * Fragment for the cropper to be launched from picker results; any other type launches
     * nothing.
     */
    public boolean handleActivityResult(Object entrance, int requestCode, int resultCode, @Nullable Intent data) {
        Serializable serializable = data == null ? null : data.getSerializableExtra("data");
        // Crop result. The target is the background image when flag is "background". Otherwise it
        // is the current layer if that is an ImageLayer, or the deep-selected child of a current
        // GroupLayer when that child is an ImageLayer.
        if (requestCode == 3245 && resultCode == Activity.RESULT_OK && data != null) {
            ImageLayer imgLayer = null;
            String flag = data.getStringExtra("flag");
            if ("background".equals(flag) && drawingView != null) {
                imgLayer = drawingView.getLayerManager().getBackground2();
            } else if (currentLayer != null) {
                if (currentLayer instanceof ImageLayer) {
                    imgLayer = (ImageLayer) currentLayer;
                }
                if (imgLayer == null && currentLayer instanceof GroupLayer && ((GroupLayer) currentLayer).findDeepSelected() != null) {
                    if (((GroupLayer) currentLayer).findDeepSelected() instanceof ImageLayer) {
                        imgLayer = (ImageLayer) ((GroupLayer) currentLayer).findDeepSelected();
                    }
                }
            }
            // With a target and a CropResult, the target's image is replaced using the crop
            // rectangle and rotation.
            if (imgLayer != null && serializable != null && serializable instanceof ImageCropView.CropResult) {
                ImageCropView.CropResult input = (ImageCropView. CropResult) serializable;
                CropParams params = new CropParams(input.left, input.top, input.right, input.bottom, input.rotate);
                imgLayer.setImage(input.uri, params);
            } else if ((imgLayer != null || drawingView == null || serializable == null || !(serializable instanceof ImageCropView.CropResult))){
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
                return true;
            } else {
                // no image layer to replace: add the cropped image as a new layer
                ImageCropView.CropResult cropResult = (ImageCropView.CropResult) serializable;
                CropParams params = new CropParams(cropResult.left, cropResult.top, cropResult.right, cropResult.bottom, cropResult.rotate);
                // The new layer is sized from the scene's width and content height with the crop's
                // ratio. It is wrapped by DrawingLayerHelper and inserted at index -1.
                app.text.ImageLayer layer = app.text.ImageLayer.create(drawingView.getLayerManager().getWidth(), drawingView.getLayerManager().getContentHeight(), cropResult.uri, cropResult.ratio, params, 0.6f);
                drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(layer));
                return true;
            }
            return true;
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            if (serializable == null || !(serializable instanceof ResourceImageBean)) {
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
            } else {
                String resourceUri = ((ResourceImageBean) serializable).getResourceUri();
                String flag = data.getStringExtra("param");
                ImageCropView.CropResult result = new ImageCropView.CropResult(resourceUri, data.getFloatExtra("ratio", -1), false);
                if ("resource_portrait".equals(flag)) {
                    ImageLayer2 imgLayer2 = null;
                    if (currentLayer != null) {
                        if (currentLayer instanceof ImageLayer2) {
                            imgLayer2 = (ImageLayer2) currentLayer;
                        } else if (currentLayer instanceof GroupLayer && ((GroupLayer) currentLayer).findDeepSelected() != null) {
                            if (((GroupLayer) currentLayer).findDeepSelected() instanceof ImageLayer2) {
                                imgLayer2 = (ImageLayer2) ((GroupLayer) currentLayer).findDeepSelected();
                            }
                        }
                    }
                    recognizeImage(imgLayer2, resourceUri);
                } else {
                    ImageLayer imgLayer = null;
                    // For the background, the ratio is overwritten with layout width over height.
                    // For example, 1080 and 1920 give 0.5625. Both must be positive so the
                    // division is defined.
                    if ("background".equals(flag) && drawingView != null && drawingView.getLayerManager().getLayoutWidth() > 0 && drawingView.getLayerManager().getHeight() > 0) {
                        result.ratio = drawingView.getLayerManager().getLayoutWidth() * 1.0f / drawingView.getLayerManager().getHeight();
                        imgLayer = drawingView.getLayerManager().getBackground2();
                    } else if (currentLayer != null && currentLayer.getData().getW() > 0 && currentLayer.getData().getH() > 0) {
                        result.ratio = currentLayer.getData().getW() / currentLayer.getData().getH();
                        if (currentLayer instanceof ImageLayer) {
                            imgLayer = (ImageLayer) currentLayer;
                        }
                        if (imgLayer == null && currentLayer instanceof GroupLayer && ((GroupLayer) currentLayer).findDeepSelected() != null) {
                            if (((GroupLayer) currentLayer).findDeepSelected() instanceof ImageLayer) {
                                imgLayer = (ImageLayer) ((GroupLayer) currentLayer).findDeepSelected();
                            }
                        }
                    }
                    // Without a target, for example when adding an image or with a zero-sized
                    // layer, the crop request carries no shade.
                    if (imgLayer != null) {
                        result.masking(imgLayer.getData().getShade());
                    }
                    if (entrance instanceof Activity) {
                        ImageCropActivity.launchCropWithFlag((Activity) entrance, flag, result);
                    } else if (entrance instanceof Fragment) {
                        ImageCropActivity.launchCropFromFragment((Fragment) entrance, flag, result);
                    }
                }
            }
            return true;
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK && data != null) {
            if (drawingView != null && serializable != null && serializable instanceof Material) {
                MaterialLayerCallback.addMaterial(drawingView, (Material) serializable, data.getFloatExtra("ratio", 0f));
            } else {
                Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns false for any view other than the add button, so the caller can handle it. While
     * collapsed it opens the add-layer menu. While expanded with a selected layer it clears the
     * selection through the container instead of switching menus itself. Otherwise it returns to
     * the common menu.
     */
    public boolean onAddLayerClick(View view) {
        if (view.getId() != R.id.id_drawing_btn_add_layer) {
            return false;
        }
        if (!expanded) {
            showAddLayerMenu();
        } else if(drawingContainer != null && currentLayer != null) {
            drawingContainer.selectLayer(null);
        } else {
            showCommonMenu();
        }
        return true;
    }
    
    public void registerCells(GodSimpleCellRecyclerAdapter factory) {
        factory.addCell(new FontIconMenuItemCell());
        factory.addCell(new IconMenuItemCell());
        factory.addCell(new ColorMenuItemCell());
        // 图标+颜色
        factory.addCell(new IconColorMenuItemCell());
        // 分隔线
        factory.addCell(new MenuDividerItemCell());
    }
    
    /**
     * Ignored when already in add-layer mode. mode is set before the selection is cleared. Any
     * setSelectedLayer(null) that follows therefore keeps the add menu, because it skips
     * showCommonMenu in that mode. The add handler receives no target layer.
     */
    public void showAddLayerMenu() {
        if (MODE_ADD_LAYER == mode) {
            return;
        }
        mode = MODE_ADD_LAYER;
        animateMenuButton(true);
        if (drawingContainer != null) {
            drawingContainer.selectLayer(null);
        }
    
        List data = adapter.getDatas();
        data.clear();
        getMenuHandler("add_layer").appendMenus(data, null, false);
        adapter.notifyDataSetChanged();
        menuRecycler.scrollToPosition(0);
    }
    
    /**
     * With refresh true, the rows are rebuilt even in background mode and the scroll position is
     * kept. Otherwise a repeat call does nothing, and the list scrolls to the start. The handler's
     * target is the background image layer, or null without a drawing view.
     */
    public void showBackgroundMenu(boolean refresh) {
        if (!refresh && MODE_BACKGROUND == mode) {
            return;
        }
        mode = MODE_BACKGROUND;
        animateMenuButton(true);
    
        List data = adapter.getDatas();
        data.clear();
        getMenuHandler("background").appendMenus(data, drawingView == null ? null : drawingView.getLayerManager().getBackground2(), false);
        adapter.notifyDataSetChanged();
        if (!refresh) {
            menuRecycler.scrollToPosition(0);
        }
    }
    
    /**
     * Does nothing when already common; otherwise it collapses the add button and rebuilds the
     * rows from the common handler with no target.
     */
    public void showCommonMenu() {
        if (MODE_COMMON == mode) {
            return;
        }
        mode = MODE_COMMON;
        animateMenuButton(false);
        List data = adapter.getDatas();
        data.clear();
        getMenuHandler("common").appendMenus(data, null, false);
        adapter.notifyDataSetChanged();
        menuRecycler.scrollToPosition(0);
    }
    
    /**
     * A null item clears the current layer and returns to the common menu, unless the add-layer
     * menu is open. The same non-group layer in layer mode is skipped unless force is set. A group
     * layer always rebuilds.
     */
    public void setSelectedLayer(Layer item, boolean force) {
        if (item == null) {
            currentLayer = null;
            if (mode != MODE_ADD_LAYER) {
                showCommonMenu();
            }
            return;
        }
        if (!force && MODE_LAYER == mode && currentLayer == item && !(item instanceof GroupLayer)) {
            return;
        }
        mode = MODE_LAYER;
        // Scrolls back to the start only when the layer's class changes. Moving from one
        // DrawingLabel to another keeps the scroll offset, while moving from a DrawingLabel to an
        // ImageLayer resets it.
        boolean scroll2Top = currentLayer == null
                || !item.getClass().equals(currentLayer.getClass());
        currentLayer = item;
        animateMenuButton(true);
        List data = adapter.getDatas();
        data.clear();
        getMenuHandler("layer").appendMenus(data, item, false);
        adapter.notifyDataSetChanged();
        if (scroll2Top) {
            menuRecycler.scrollToPosition(0);
        }
    }
    
    /**
     * A null or empty resource does nothing. Otherwise a loading dialog is shown, then on an io
     * thread the uri goes through CachedSegmenter and FaceDetectLoader in turn. The result is
     * delivered on the main thread to ImageLayerCallback with the scene and the target layer,
     * which may be null.
     */
    public void recognizeImage(ImageLayer2 layer, String resource) {
        if (TextUtils.isEmpty(resource)) {
            return;
        }
        DialogManager.getInstance().show(activity.getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null)
                .setMessage("图像识别中...").setProgress(99, 3000);
        Observable.just(Uri.parse(resource))
                .map(new CachedSegmenter())
                .map(new FaceDetectLoader())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageLayerCallback(getEditor(), layer));
    }
    
    /**
     * Forces a rebuild of the current layer's menu; nothing happens without a current layer.
     */
    public void refreshSelectedLayer() {
        if (currentLayer != null) {
            setSelectedLayer(currentLayer, true);
        }
    }
    
    /**
     * Animates only on a change of state, starting from the button's present rotation so an
     * interrupted turn continues from where it stopped. expanded is written in every case.
     */
    public void animateMenuButton(boolean expand) {
        if (expand && !expanded) {
            ObjectAnimator.ofFloat(addButton, "rotation", addButton.getRotation(), 45).setDuration(280).start();
        } else if (!expand && expanded) {
            ObjectAnimator.ofFloat(addButton, "rotation", addButton.getRotation(), 0).setDuration(280).start();
        }
        expanded = expand;
    }
    
    /**
     * When hidden, the container is removed from layout, while the menu layout only becomes
     * invisible and keeps its space.
     */
    public void setEditorVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (menuLayout != null) {
            menuLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * A null target falls back to the current layer. Instances are created reflectively once per
     * class and cached; if creation fails the error is printed and nothing is shown. Arguments are
     * replaced on every call. The activity must implement BottomFragmentListener, since it is cast
     * without a check.
     */
    public void showBottomFragment(Class<? extends BottomFragment> type, app.drawing2.Layer target, Bundle param) {
        if (type == null) {
            return;
        }
        if (target == null) {
            target = currentLayer;
        }
        BottomFragment fragment = fragments.get(type.getName());
        if (fragment == null) {
            try {
                fragment = type.newInstance();
                fragments.put(type.getName(), fragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        if (fragment != null) {
            fragment.setArguments(param);
            if (fragment instanceof BottomLayerFragment) {
                ((BottomLayerFragment) fragment).setItem(target);
            }
            ((BottomFragmentListener) activity).onBottomFragment(fragment);
        }
    }
    
    /**
     * Reuses one popup and shows it for the current layer, with this controller as its action
     * listener.
     */
    public void showMenuPopup() {
        if(menuPopup == null){
            menuPopup = new LayerManagerWindow(activity);
        }
        menuPopup.show(getDrawingView(), getCurrentLayer(), this);
    }
    
    /**
     * A newly added layer becomes the container's selection.
     */
    @Override
    public void onLayerAdded(app.drawing2.Layer layer) {
        if (drawingContainer != null) {
            drawingContainer.selectLayer(layer);
        }
    }
    
    /**
     * For a null layer, the current layer's menu is rebuilt in a call posted to the recycler. A
     * non-null layer is selected through the container's posted select.
     */
    @Override
    public void onLayerChanged(app.drawing2.Layer layer) {
        if (layer == null && menuRecycler != null) {
            menuRecycler.post(() -> reselectLayer());
        }
        if(drawingContainer != null && layer != null){
            drawingContainer.postSelectLayer(layer);
        }
    }
    
    /**
     * Pops the top fragment through the handler from NotificationHelper; any exception from
     * getting the handler or posting is swallowed.
     */
    @Override
    public void onSettled() {
        try {
            NotificationHelper.getInstance().getHandler().post(() -> popFragment());
        } catch (Exception ignore) {
        }
    }
    
    @Override
    public void onDataChanged(DataSource drawingData, boolean saveToLocal, boolean saveToRemote) {
    
    }
    
    @Override
    public void onLayerMoved(int from, int to) {
    }
    
    /**
     * Any non-null layer click opens the shared LayerAttributeFragment for that layer; doubleEvent
     * is not read. The activity must implement BottomFragmentListener.
     */
    @Override
    public void onLayerClick(app.drawing2.Layer layer, boolean doubleEvent) {
        if (layer == null) {
            return;
        }
        BottomFragment fragment = fragments.get(LayerAttributeFragment.class.getName());
        if (fragment == null) {
            fragment = new LayerAttributeFragment();
            fragments.put(LayerAttributeFragment.class.getName(), fragment);
        }
        if (fragment instanceof BottomLayerFragment) {
            ((BottomLayerFragment) fragment).setItem(layer);
        }
        ((BottomFragmentListener) activity).onBottomFragment(fragment);
    }
    
    /**
     * Moves the drawing container and fades the menu as the bottom container slides. Alpha is 1
     * minus max(start, min) / min: min -200 and start -100 give 0.5, and min 0 gives full alpha.
     * The container moves by half of start minus min, but only when that difference is negative:
     * start -250 and min -200 give -25.
     */
    @Override
    public void onTranslationChanged(float x, float start, float end, float min) {
        float distance = start - min;
        drawingContainer.setTranslationY(Math.min(0, distance) / 2);
        menuLayout.setAlpha(1 - (1f * (min == 0 ? 0 : Math.max(start, min) / min)));
    }
    
    /**
     * A selection requested from the layer popup is forwarded to the container.
     */
    @Override
    public void onLayerSelected(app.drawing2.Layer layer) {
        if (drawingContainer != null) {
            drawingContainer.selectLayer(layer);
        }
    }
    
    /**
     * Returns false and writes nothing when there is no drawing view or the scene yields no
     * design. Container state is written first, then the design under "_drawing_edit_data", the
     * key that restoreState reads.
     */
    @Override
    public boolean saveState(HashMap<String, Serializable> out) {
        if (drawingView == null) {
            return false;
        }
        Design design = drawingView.getLayerManager().toData();
        if (design != null) {
            drawingContainer.saveState(out);
            out.put("_drawing_edit_data", design);
            return true;
        }
        return false;
    }
    
    /**
     * Throws when the key is missing or the views have been released. The design is loaded into
     * the scene before the container state is restored.
     */
    @Override
    public void restoreState(HashMap<String, Serializable> in) throws Exception {
        Design design = (Design) in.get("_drawing_edit_data");
        if (design == null || drawingView == null || drawingContainer == null) {
            throw new Exception("无效的数据");
        }
        drawingView.getLayerManager().load(design);
        drawingContainer.restoreState(in);
    }
    
    /**
     * Removing the current layer clears the selection. Removing any other layer while a group is
     * current reselects that group.
     */
    @Override
    public void onLayerRemoved(app.drawing2.Layer layer) {
        if (drawingContainer != null && layer == currentLayer) {
            drawingContainer.selectLayer(null);
        } else if (drawingContainer != null && currentLayer != null && currentLayer instanceof GroupLayer) {
            drawingContainer.selectLayer(currentLayer);
        }
    }
    
    /**
     * Always returns true. "deep" opens the shared LayerDeepFragment, but only when the activity
     * implements BottomFragmentListener. "lock" clears the lock and reselects. "disabled" asks for
     * confirmation, answered in onDisableConfirmed. "click" may open an editor for the target.
     */
    @Override
    public boolean onValueChanged(app.drawing2.Layer layer, String value) {
        if (layer == null) {
            return true;
        }
        // 切换深度菜单
        if ("deep".equals(value)) {
            if (activity != null && activity instanceof BottomFragmentListener) {
                BottomFragment fragment = fragments.get(LayerDeepFragment.class.getName());
                if (fragment == null) {
                    fragment = new LayerDeepFragment();
                    fragments.put(LayerDeepFragment.class.getName(), fragment);
                }
                if (fragment instanceof BottomLayerFragment) {
                    ((BottomLayerFragment) fragment).setItem(layer);
                }
                ((BottomFragmentListener) activity).onBottomFragment(fragment);
            }
        } else if ("lock".equals(value)) { // 取消锁定
            if (drawingContainer != null) {
                layer.getData().setLock(false);
                drawingContainer.selectLayer(layer);
            }
        } else if ("disabled".equals(value)) { // 取消禁用
            if (drawingContainer != null) {
                DialogManager.getInstance().obtain(getClass().getName(), ConfirmDialogFragment.class)
                        .showWithListener(activity.getSupportFragmentManager(), R.string.string_hint, R.string.string_text_layer_undisabled,
                                0, 0, (dialog, which) -> onDisableConfirmed(layer, dialog, which));
            }
        } else if ("click".equals(value)) {
            // For a group, the edited target is its deep-selected child; a group with no deep
            // selection leaves the target null.
            Layer targetLayer = layer instanceof GroupLayer ? ((GroupLayer) layer).findDeepSelected() : layer;
            // Without a target, or when the guard does not report a repeat click for it, nothing
            // opens and a group is only re-bound through onLayerUpdated. The editors below run
            // only when isRepeatClick returns true.
            if (targetLayer == null || !clickFilter.isRepeatClick(targetLayer + "")) {
                if (layer instanceof GroupLayer) {
                    onLayerUpdated(layer);
                }
                return true;
            }
            // An ImageLayer opens the image picker for request 1001, handled in
            // handleActivityResult. An ImageLayer2 opens the picker with the portrait param.
            // Labels and QR code layers open a text dialog prefilled from their data's value, with
            // a callback bound to that layer.
            if (targetLayer instanceof ImageLayer) {
                PickerDataActivity.launchFromActivityForResult(activity, "resource_image", "", 1001);
            } else if (targetLayer instanceof ImageLayer2) {
                PickerDataActivity.launchFromActivity(activity, "resource_image", "resource_portrait");
            } else if (targetLayer instanceof DrawingLabel) {
                new EditTextBottomDilaogFragment().showEditDialog(activity.getSupportFragmentManager(), "编辑文本", ((TextElement) targetLayer.getData()).getVal(), null, true, new TextLayerMenu.EditTextCallback((DrawingLabel) targetLayer));
            } else if (targetLayer instanceof QrCodeLayer) {
                new EditTextBottomDilaogFragment().showEditDialog(activity.getSupportFragmentManager(), "编辑二维码内容", ((LogoLayer) targetLayer.getData()).getVal(), "网址(http://)或文本", true, new QrCodeMenuHandler.QrTextCallback((QrCodeLayer) targetLayer));
            }
        }
        return true;
    }
    
    /**
     * When the layer differs from the current one, the host activity rebinds its options and all
     * fragments are popped in a posted call. When both are null, only the rebind runs. The menu
     * then follows the layer through setSelectedLayer without force, so an unchanged non-group
     * layer is not rebuilt.
     */
    @Override
    public void onLayerUpdated(app.drawing2.Layer layer) {
        if (activity != null && layer != currentLayer) {
            if (activity instanceof DrawingHost) {
                ((DrawingHost) activity).bindOption(layer);
            }
            try {
                NotificationHelper.getInstance().getHandler().post(() -> popAllFragments());
            } catch (Exception ignore) {
            }
        } else if (activity != null && layer == null && currentLayer == null && activity instanceof DrawingHost) {
            ((DrawingHost) activity).bindOption(layer);
        }
        
        setSelectedLayer(layer, false);
    }
    
    /**
     * Ignores divider rows, items that are not ControlMenuBean, and clicks while the global
     * ClickGuard is blocked. The handler for the current mode gets the click: no target in common
     * and add modes, the background image in background mode, and the current layer in layer mode.
     * A returned fragment receives the shared cache and is shown when the activity is a
     * BottomFragmentListener. It is cached by class name only if no entry exists yet.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View container, RecyclerView.ViewHolder holder, int index, float x, float y) {
        if(!(adapter.getItem(index) instanceof ControlMenuBean) || adapter.getItem(index) instanceof MenuDividerBean){
            return;
        }
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) {
            return;
        }
        BottomFragment fragment = null;
        switch (mode) {
            case MODE_COMMON:
                fragment = getMenuHandler("common").onMenuClick(activity, (ControlMenuBean) adapter.getItem(index), this, null, recyclerView, index);
                break;
            case MODE_ADD_LAYER:
                fragment = getMenuHandler("add_layer").onMenuClick(activity, (ControlMenuBean) adapter.getItem(index), this, null, recyclerView, index);
                break;
            case MODE_BACKGROUND:
                fragment = getMenuHandler("background").onMenuClick(activity, (ControlMenuBean) adapter.getItem(index), this, drawingView == null ? null : drawingView.getLayerManager().getBackground2(), recyclerView, index);
                break;
            case MODE_LAYER:
                fragment = getMenuHandler("layer").onMenuClick(activity, (ControlMenuBean) adapter.getItem(index), this, currentLayer, recyclerView, index);
                break;
        }
        if (fragment != null) {
            fragment.setFragments(fragments);
            if (activity instanceof BottomFragmentListener) {
               ((BottomFragmentListener) activity).onBottomFragment(fragment);
            }
            if (fragments.get(fragment.getClass().getName()) == null) {
                fragments.put(fragment.getClass().getName(), fragment);
            }
        }
    }
    
    @Override
    public boolean onLongClick(RecyclerView recyclerView, View container, RecyclerView.ViewHolder holder, int index, float x, float y) {
        return false;
    }
    
    /**
     * Returns false in the common menu, or before any menu was shown, so the activity handles back
     * itself. Otherwise it consumes the press, clearing a selected layer or else returning to the
     * common menu.
     */
    public boolean handleBackPressed() {
        if (MODE_COMMON == mode || mode == -1) {
            return false;
        } else if (drawingContainer != null && currentLayer != null) {
            drawingContainer.selectLayer(null);
        } else {
            showCommonMenu();
        }
        return true;
    }
    
    /**
     * Text and QR code open input dialogs with callbacks bound to the drawing view. Image opens
     * the picker with param "add" for request 1001. Sticker and group open their edit fragments,
     * targeting the current layer. Any other flag does nothing.
     */
    public void onAddMenuAction(String flag) {
        if ("text".equals(flag)) {
            if (drawingView != null) {
                new EditTextBottomDilaogFragment().showEditDialog(activity.getSupportFragmentManager(), "编辑文本", "", "请输入文字内容", true, new DialogTextCallback(drawingView));
            }
        } else if ("qrcode".equals(flag)) {
            if (drawingView != null) {
                new QRCodeContentDialogFragment().showWithCallback(activity.getSupportFragmentManager(), new TextLayerCallback(drawingView));
            }
        } else if ("image".equals(flag)) {
            PickerDataActivity.launchFromActivityForResult(activity, "resource_image", "add", 1001);
        } else if ("sticker".equals(flag)) {
            showBottomFragment(StickerLayerEditFragment.class,null,null);
        } else if ("group".equals(flag)) {
            showBottomFragment(GroupLayerEditFragment.class,null,null);
        }
    }
    
    /**
     * Dismisses a showing popup before its reference is dropped, detaches the recycler's listener
     * and adapter, clears both caches and releases each handler. Afterwards every view field is
     * null, so methods here that use those fields without a check must not be called.
     */
    public void release() {
        PopupWindow popup = menuPopup;
        if (popup != null && popup.isShowing()) {
            menuPopup.dismiss();
        }
        menuPopup = null;
        activity = null;
        drawingView = null;
        drawingContainer = null;
        menuLayout = null;
        addButton = null;
        container = null;
        if (menuRecycler != null) {
            menuRecycler.setOnItemClickListener(null);
            menuRecycler.setAdapter(null);
        }
        menuRecycler = null;
        currentLayer = null;
        fragments.clear();
        adapter.destroy();
        
        for (Map.Entry<String, BaseMenu> entry : menuHandlers.entrySet()) {
            BaseMenu menu = entry.getValue();
            if (menu != null) {
                menu.release();
            }
        }
        menuHandlers.clear();
    }
    
    /**
     * Returns the cached handler for the key, or creates one sharing the fragments map for
     * "common", "add_layer", "background" or "layer". Any other key, including null, which is
     * looked up as "unknown", yields null and is not cached.
     */
    public BaseMenu getMenuHandler(String type) {
        BaseMenu menu = menuHandlers.get(type == null ? "unknown" : type);
        if (menu != null) {
            return menu;
        }
        if ("common".equals(type)) {
            menu = new CommonLayerMenu(fragments);
        } else if ("add_layer".equals(type)) {
            menu = new AddLayerMenu(fragments);
        } else if ("background".equals(type)) {
            menu = new BackgroundLayerMenu(fragments);
        } else if ("layer".equals(type)) {
            menu = new MenuDispatcher(fragments);
        }
        if (menu != null) {
            menuHandlers.put(type, menu);
        }
        return menu;
    }
    
    public Layer getCurrentLayer() {
        return currentLayer;
    }
    
    /**
     * Returns the drawing view's scene, so the view must not have been released.
     */
    public Scene getEditor() {
        return drawingView.getLayerManager();
    }
    
    public DrawingView getDrawingView() {
        return drawingView;
    }

    public DrawingViewContainer getDrawingContainer() {
        return drawingContainer;
    }
    
    
    /**
     * Acts only when the dialog reports the submit id, in which case the layer is re-enabled and
     * reselected. Any other button leaves the layer disabled.
     */
    public final void onDisableConfirmed(Layer layer, DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            layer.getData().setDisabled(false);
            drawingContainer.selectLayer(layer);
        }
    }
    
}
