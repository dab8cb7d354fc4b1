/*
 * Builds the bottom-menu entries for a GroupLayer2 selection and acts on the group entry.
 * appendMenus offers grouping only when the selection's model holds more than one layer, and it
 * offers move and delete in every case. It does not call super.appendMenus, so no inherited
 * entries follow these. When the group entry is clicked, createExtraFragment asks the editor for a
 * GroupLayer built from those layers and selects it in the drawing container. No path through
 * createExtraFragment returns a fragment.
 */
package app.drawing.textlayer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.GroupLayer;
import app.drawing2.GroupLayer2;
import app.drawing2.Layer;
import app.editor.group.LayerGroup;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import java.util.List;
import java.util.Map;

public class GroupMenuHandler extends BaseLayerMenu {

    public GroupMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        if (layer == null || !(layer instanceof GroupLayer2)) return;

        // Example: a selection of three layers gives three entries (group, move, delete), while a
        // single layer gives only move and delete.
        int count = ((GroupLayer2) layer).getModel().getLayers().size();
        if (count > 1)
            container.add(new FontIconControlMenuBean(R.string.string_menu_layer_group, R.string.icon_layer_group, "layer", "group"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_move, R.string.icon_move, "layer", "layer_position"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_delete, R.string.icon_layer_delete, "layer", "layer_delete"));
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        if (layer == null || !(layer instanceof GroupLayer2)) return null;
        LayerGroup model = ((GroupLayer2) layer).getModel();

        if ("group".equals(menu.getParam())) {
            // The model's layer list is copied into an array sized to the list. The editor returns
            // the resulting GroupLayer, which then becomes the selection when a drawing container
            // exists.
            GroupLayer group = menuController.getEditor().obtainLayer(model.getLayers().toArray(new Layer[model.getLayers().size()]));
            if (menuController.getDrawingContainer() != null)
                menuController.getDrawingContainer().selectLayer(group);
        }

        return null;
    }

}
