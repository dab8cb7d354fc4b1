/*
 * Offers an ungroup entry for the current selection and carries it out. appendMenus adds a divider
 * before the entry only when the list already holds entries, and it appends the inherited entries
 * after the ungroup entry. onMenuClick swallows the relation and attribute entries. A click on
 * ungroup for a GroupLayer removes the group from its parent, clears the selection and sets the
 * entry's state to true.
 */
package app.drawing.textlayer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.GroupLayer;
import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.MenuDividerBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import java.util.List;
import java.util.Map;

public class UngroupMenuHandler extends BaseLayerMenu {

    public UngroupMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        // Unlike the other handlers, this one checks no layer type, so the entry is added for any
        // layer, including null.
        if (container.size() > 0) container.add(new MenuDividerBean());
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_ungroup, R.string.icon_ungroup, "layer", "ungroup"));
        super.appendMenus(container, layer, isResource);
    }

    @Override
    public BottomFragment onMenuClick(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        // These two params return null before the base class sees them, so they have no effect for
        // this handler.
        if ("layer_relation".equals(menu.getParam()) || "layer_attribute".equals(menu.getParam())) {
            return null;
        }
        return super.onMenuClick(activity, menu, menuController, layer, recyclerView, position);
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        if (layer == null || !(layer instanceof GroupLayer)) return null;
        if ("ungroup".equals(menu.getParam())) {
            ((GroupLayer) layer).removeFromParent();

            if (menuController.getDrawingContainer() != null)
                menuController.getDrawingContainer().selectLayer(null);

            menu.setState(true);
        }

        return null;
    }

}
