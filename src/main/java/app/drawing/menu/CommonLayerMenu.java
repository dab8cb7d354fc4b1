/*
 * Builds the common layer-editing section (background, text, image and drawing attributes) and
 * maps its clicks to actions. Background opens the controller's background menu and returns
 * nothing. Image and text both return the shared LayerEditFragment, told by its arguments which
 * mode to use. Drawing attributes returns its fragment as is.
 */
package app.drawing.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.common.DrawingAttributeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.common.LayerEditFragment;

import java.util.List;
import java.util.Map;

/**
 * 通用图层编辑菜单
 */
public class CommonLayerMenu extends BaseMenu {

    public CommonLayerMenu(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> builder, Layer layer, boolean run) {
        // Entries are tagged common, and the last argument is the param matched in onMenuClick.
        builder.add(new FontIconControlMenuBean(R.string.string_layer_change_background, R.string.icon_layer_backgroud, "common", "background"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_change_text, R.string.icon_layer_text, "common", "text"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_change_image, R.string.icon_layer_image, "common", "image"));
        builder.add(new FontIconControlMenuBean(R.string.string_drawing_attribute, R.string.icon_drawing_attribute, "common", "drawing_attribute"));
    }

    @Override
    public BottomFragment onMenuClick(AppCompatActivity context, ControlMenuBean item, DrawingMenuController op, Layer layer, RecyclerView list, int position) {
        if ("background".equals(item.getParam())) {
            // Handled through the controller; the method then falls through to return null, so no
            // bottom fragment is shown.
            op.showBackgroundMenu(false);
        } else if ("image".equals(item.getParam())) {
            // The same LayerEditFragment instance may serve both image and text, so its arguments
            // are replaced on every click to select the mode.
            BottomFragment fragment = getFragment(LayerEditFragment.class);
            fragment.setArguments(LayerEditFragment.createArguments("image"));
            return fragment;
        } else if ("drawing_attribute".equals(item.getParam())) {
            // Returned without arguments, and without setting a layer on it.
            return getFragment(DrawingAttributeFragment.class);
        } else if ("text".equals(item.getParam())) {
            BottomFragment fragment = getFragment(LayerEditFragment.class);
            fragment.setArguments(LayerEditFragment.createArguments("text"));
            return fragment;
        }
        // Unknown params open nothing.
        return null;
    }
}
