/*
 * Builds the menu entries for a FixedLayer: a flip entry, one color swatch per recorded path
 * color, the scale-lock entry and then the inherited entries. Each swatch carries its SparseArray
 * key as a tag. A click on a swatch opens a color picker, and the chosen color is written back to
 * the layer under that key before the swatch row is refreshed.
 */
package app.drawing.textlayer;

import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.FixedLayer;
import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;

import java.util.List;
import java.util.Map;

public class PathColorMenuHandler extends BaseLayerMenu {

    public PathColorMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        if (layer == null || !(layer instanceof FixedLayer)) return;
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_flip, R.string.icon_image_flip, "layer", "layer_flip"));

        SparseArray<Integer> pathColors = ((FixedLayer) layer).getPathColors();
        // Entries follow SparseArray index order, which is ascending key order. Example: colors
        // {2: A, 5: B} give two swatches tagged 2 and 5 that show A and B, and an empty array adds
        // no swatch.
        for (int i = 0, s = pathColors.size(); i < s; i++) {
            container.add(new ColorControlMenuBean(R.string.string_color, pathColors.valueAt(i), "layer", "path_color").setTag(pathColors.keyAt(i)));
        }
        container.add(updateScaleItem(layer.getModel().isLockScale(), null));
        super.appendMenus(container, layer, isResource);
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        if (layer == null || !(layer instanceof FixedLayer)) return null;

        if ("path_color".equals(menu.getParam()) && menu instanceof ColorControlMenuBean) {
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.newArguments("color", false, ((ColorControlMenuBean) menu).getColor()))
                    .withCallback((type, args, value, lock) -> {
                        if (value != null && value instanceof Integer && layer != null) {
                            // The tag is the SparseArray key, not the row position, so
                            // setPathColor gets the same key the swatch was built from.
                            int index = (Integer) menu.getTag();
                            ((FixedLayer) layer).setPathColor(index, (Integer) value);
                            ((ColorControlMenuBean) menu).setColor((Integer) value);
                            if (recyclerView != null && recyclerView.getAdapter() != null)
                                recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    });
        }
        return null;
    }

}
