/*
 * Offers one image-replacement entry for an ImageLayer2, followed by the inherited entries.
 * Clicking it opens the picker activity with "resource_portrait" as its second argument, where the
 * plain image handler passes an empty string. No bottom fragment is ever returned, because the
 * choice is made in another activity.
 */
package app.drawing.textlayer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.ImageLayer2;
import app.drawing2.Layer;
import app.text.ImageModel;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

import log.Logger;

import java.util.List;
import java.util.Map;

public class PortraitMenuHandler extends BaseLayerMenu {

    public PortraitMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        if (layer == null || !(layer instanceof ImageLayer2)) return;

        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_image_change, R.string.icon_image_replace, "layer", "portrait_change"));

        super.appendMenus(container, layer, isResource);
    }


    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        if (layer == null || !(layer instanceof ImageLayer2)) return null;
        ImageModel model = (ImageModel) layer.getModel();

        // Every click that reaches this method is logged at warn level with the entry and its
        // param, before the param is checked.
        Logger.warn("onClick", menu, menu.getParam());
        if ("portrait_change".equals(menu.getParam())) {
            //肖像图片替换选择
            PickerDataActivity.launchFromActivity(activity, "resource_image", "resource_portrait");
        }
        // The result is null for every param, including the replacement entry.
        return null;
    }
}
