/*
 * Adds the menu rows for shape layers (fill and stroke colour, style, flip and scale lock) ahead
 * of the common layer rows from BaseLayerMenu. Clicks on colour rows open a colour picker whose
 * result is written back by applyShapeColor, and the style row opens a shape style fragment that
 * refreshes the selected layer through FragmentListener; other params are handled by the base
 * class.
 */
package app.drawing.textlayer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.shape.CommonShapeStyleFragment;

import java.util.List;
import java.util.Map;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.Layer;
import app.drawing2.ShapeLayer;
import app.text.ShapeElement;

public class ShapeLayerMenu extends BaseLayerMenu {

    public ShapeLayerMenu(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    /**
     * Only a non-null Integer is applied. The item's param picks fill or stroke; any other param
     * leaves the layer as it is. A colour item keeps the new colour for its swatch and the next
     * picker, and the row is refreshed when an adapter exists.
     */
    public static void applyShapeColor(Layer layer, ControlMenuBean item, RecyclerView listView, int position, String group, String column, Object select, boolean isColor) {
        if(select==null || !(select instanceof Integer) || layer==null) return;
        // The casts assume a ShapeLayer; createExtraFragment checks the type before wiring this
        // callback.
        if("color".equals(item.getParam())) {
            ((ShapeLayer)layer).setFillColor((Integer) select);
        }else if("stroke_color".equals(item.getParam())) {
            ((ShapeLayer)layer).setStrokeColor((Integer) select);
        }
        if(item instanceof ColorControlMenuBean){
            ((ColorControlMenuBean) item).setColor((Integer) select);
        }
        if(listView!=null && listView.getAdapter()!=null){
            listView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Redraws by asking the controller to refresh the selected layer.
     */
    public static void invalidateCanvas(DrawingMenuController controller,Object select) {
        controller.refreshSelectedLayer();
    }

    /**
     * Entry point used by FragmentListener.accept; it delegates to invalidateCanvas.
     */
    public static void refreshCanvas(DrawingMenuController controller,Object select){
        invalidateCanvas(controller, select);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> items,Layer selectLayer, boolean select){
        if(selectLayer==null || !(selectLayer instanceof ShapeLayer)) return;
        ShapeElement data = ((ShapeLayer)selectLayer).getData();
        // The fill row is left out when the shape is "line".
        if(!"line".equals(data.getShape())) {
            items.add(new ColorControlMenuBean(R.string.string_fill_color, data.getFill(), "layer", "color"));
        }
        // The stroke colour row appears only for a positive stroke width; a zero width gives no
        // stroke row.
        if(data.getStroke_width()>0) {
            items.add(new ColorControlMenuBean(R.string.string_stroke_color, data.getStroke_color(), "layer", "stroke_color"));
        }
        items.add(new FontIconControlMenuBean(R.string.string_layer_style,R.string.icon_shape_style,"layer","style"));
        items.add(new FontIconControlMenuBean(R.string.string_menu_layer_flip, R.string.icon_image_flip,"layer","layer_flip"));
        // The scale lock toggle is built from the layer's current lockScale flag and later
        // relabelled in place by onMenuClick.
        items.add(updateScaleItem(selectLayer.getData().isLockScale(),null));
        // The base rows are appended after the shape rows, so they always follow them.
        super.appendMenus(items, selectLayer, select);
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean item, DrawingMenuController controller, Layer selectedLayer, RecyclerView listView, int position) {
        if(selectedLayer==null || !(selectedLayer instanceof ShapeLayer)) return null;
        // Both colour rows share one picker seeded with the clicked row's colour; applyShapeColor
        // then uses the row's param to pick fill or stroke.
        if(("color".equals(item.getParam()) || "stroke_color".equals(item.getParam()))
        &&  item instanceof ColorControlMenuBean){
            return ((ColorSelectMenuFragment)getFragment(ColorSelectMenuFragment.class))
                    .withArguments(ColorSelectMenuFragment.newArguments("color",true,((ColorControlMenuBean)item).getColor()))
                    .withCallback((group, column, select, isColor)->{
                        applyShapeColor(selectedLayer,item, listView, position, group, column, select, isColor);
                    });
        }else if("style".equals(item.getParam())){
            // The listener lets style edits refresh the selected layer on the canvas.
            return getLayerFragment(CommonShapeStyleFragment.class, selectedLayer)
                    .setListener(new FragmentListener(controller));
        }
        return null;
    }
}
