/*
 * Builds and handles the bottom menu for a drawable layer's background, which is either a plain
 * colour or an image referenced by a URI in the layer's data. appendMenus picks which rows appear
 * from whether that URI is set, and onMenuClick maps a clicked row's param to a fragment to show,
 * a crop screen launch, or a toast. Fragments come from the map passed to the constructor, through
 * BaseMenu's getFragment and getLayerFragment. A colour picked in the colour fragment comes back
 * through applyBackgroundColor, which writes it to the layer and asks the controller to show the
 * background menu again.
 */
package app.drawing.textlayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ImageDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerAttributeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerFlipFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.background.BackgroundLayerImageEditFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerAdjustFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerFilterFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

import java.util.List;
import java.util.Map;

import app.account.AccountManager;
import app.drawing.model.CropParams;
import app.drawing.edit.DrawingMenuController;
import app.drawing.menu.BaseMenu;
import app.drawing2.DrawableLayer;
import app.drawing2.Layer;
import app.text.BackgroundLayer;

public class BackgroundLayerMenu extends BaseMenu {

    public BackgroundLayerMenu(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    /**
     * Called from the colour picker's callback. A null layer, or a value that is not a non-null
     * Integer, is ignored; otherwise the colour is set on the layer and the controller is asked to
     * show the background menu with true.
     */
    public static void applyBackgroundColor(Layer layer,DrawingMenuController controller,String group, String column, Object select, boolean isColor) {
        if(select==null || !(select instanceof Integer) || layer==null) return ;
            layer.setBackgroundColor((Integer) select);
            controller.showBackgroundMenu(true);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> items,Layer selectLayer, boolean select){
        // Only DrawableLayer instances get rows; for any other layer, or null, the list is left
        // unchanged.
        if(selectLayer==null || !(selectLayer instanceof DrawableLayer)) return;
        DrawableLayer layer = (DrawableLayer) selectLayer;
        // A non-empty URI means the background is an image; it decides both the swatch value and
        // whether the image-editing rows are added.
        boolean hasBackground = TextUtils.isEmpty(layer.getData().getUri())==false;
        items.add(new FontIconControlMenuBean(R.string.string_menu_layer_background_image, R.string.icon_image_replace,"layer","background_image"));
        // With an image present the swatch is given 0 rather than the stored background colour.
        items.add(new ColorControlMenuBean(R.string.string_menu_layer_background_color,(hasBackground?0:layer.getData().getBackground()),"layer","background_color"));
        // The fill-image row appears only when the account holds the poster template post
        // permission.
        if(AccountManager.getInstance().hasPermission("app:poster_template:post")) {
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_fill_image, R.string.icon_image_replace, "layer", "fill_image"));
        }
        // Crop, filter, adjust and flip rows need an image to work on, so they are added only when
        // the URI is set.
        if(hasBackground) {
            items.add(new FontIconControlMenuBean("裁剪", R.string.icon_image_crop, "layer", "background_crop"));
            items.add(new FontIconControlMenuBean("滤镜", R.string.icon_image_filter, "layer", "background_filters"));
            items.add(new FontIconControlMenuBean(R.string.string_menu_layer_adjust, R.string.icon_adjust, "layer", "background_adjust"));
            items.add(new FontIconControlMenuBean("翻转", R.string.icon_image_flip, "layer", "background_flip"));
        }
        items.add(new FontIconControlMenuBean(R.string.string_menu_layer_attribute, R.string.icon_layer_attribute,"layer","layer_attribute"));
    }

    @Override
    public BottomFragment onMenuClick(AppCompatActivity activity, ControlMenuBean item, DrawingMenuController controller, Layer selectedLayer, RecyclerView listView, int position) {
        // Null or non-drawable layers produce no fragment. Each branch compares the item's param
        // with the keys set in appendMenus, and an unknown param falls through to null.
        if(selectedLayer==null || !(selectedLayer instanceof DrawableLayer)) return null;
        DrawableLayer layer = (DrawableLayer) selectedLayer;
        BackgroundLayer data = layer.getData();
        if("background_image".equals(item.getParam())){
            return getFragment(BackgroundLayerImageEditFragment.class);
        }else if("background_color".equals(item.getParam())){
            // The colour fragment is seeded with the layer's stored background colour, and its
            // callback routes the picked value through applyBackgroundColor for the same layer and
            // controller.
            return ((ColorSelectMenuFragment)getFragment(ColorSelectMenuFragment.class))
                    .withArguments(ColorSelectMenuFragment.newArguments("color",true,data.getBackground()))
                    .withCallback((key, column,select, isColor)-> {
                        applyBackgroundColor(selectedLayer,controller, key, column, select, isColor);
                    } );
        }else if("background_crop".equals(item.getParam())){
            // The URI is checked again here rather than relying on which rows were built; without
            // an image only a toast is shown and nothing is launched.
            if(TextUtils.isEmpty(data.getUri())){
                Toast.makeText(activity.getApplicationContext(),R.string.string_msg_select_background,Toast.LENGTH_SHORT).show();
            }else {
                // The crop starts from the background URI with the layer's width over height as
                // its ratio, so the crop frame follows the layer's shape.
                ImageCropView.CropResult cropResult =  new ImageCropView.CropResult(data.getUri(),layer.getData().getW()/layer.getData().getH(),true);
                CropParams params  = data.getCrop();
                // A saved crop is replayed only when present and valid, so the crop screen opens
                // on the previous rectangle and rotation instead of a fresh one.
                if(params!=null && params.isValid()){
                    cropResult.crop(params.left,params.top,params.right,params.bottom,params.rotation);
                }
                // The layer's shade is attached as a mask and the activity is launched with the
                // "background" flag; this branch shows no bottom fragment and ends in the final
                // return null.
                ImageCropActivity.launchCropWithFlag(activity,"background",cropResult.masking(data.getShade()));
            }
        }else if("background_filters".equals(item.getParam())){
            // Filter, adjust and flip reuse the image layer and generic flip fragments bound to
            // this layer; each falls back to the same toast when there is no image.
            if(!TextUtils.isEmpty(data.getUri())){
                return getLayerFragment(ImageLayerFilterFragment.class, layer);
            }else{
                Toast.makeText(activity.getApplicationContext(),R.string.string_msg_select_background,Toast.LENGTH_SHORT).show();
            }
        }else if("background_adjust".equals(item.getParam())){
            if(!TextUtils.isEmpty(data.getUri())){
                return getLayerFragment(ImageLayerAdjustFragment.class, layer);
            }else{
                Toast.makeText(activity.getApplicationContext(),R.string.string_msg_select_background,Toast.LENGTH_SHORT).show();
            }
        }else if("background_flip".equals(item.getParam())){
            if(!TextUtils.isEmpty(data.getUri())){
                return getLayerFragment(LayerFlipFragment.class, layer);
            }else{
                Toast.makeText(activity.getApplicationContext(),R.string.string_msg_select_background,Toast.LENGTH_SHORT).show();
            }
        }else if("layer_attribute".equals(item.getParam())){
            return getLayerFragment(LayerAttributeFragment.class, layer);
        }else if("fill_image".equals(item.getParam())){
            // The data view fragment is given a data key and a fragment class in its arguments; if
            // getLayerFragment yields null, that null is returned unchanged.
            BottomLayerFragment fragment = getLayerFragment(LayerDataViewFragment.class, layer);
            if(fragment!=null){
                Bundle args = new Bundle();
                args.putString("obb_data_key","app_imagecate");
                args.putSerializable("obb_data_fragment",ImageDataViewFragment.class);
                fragment.setArguments(args);
            }
            return fragment;
        }
        return null;
    }
}
