/*
 * Builds a rectangle shape layer, lets ShapeLayerMenu append its rows, and checks that
 * applyShapeColor writes the picked colour both into the element's fill and onto the fill colour
 * row.
 */
package app.drawing.textlayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.drawing2.ShapeLayer;
import app.text.CircleShapeElement;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;

@RunWith(RobolectricTestRunner.class)
public class ShapeLayerMenuTest {

    /** A fill colour picked for a shape reaches the layer and stays on its menu row, which seeds the next picker. */
    @Test
    public void pickedFillColourStaysOnTheMenuRow() {
        CircleShapeElement element = new CircleShapeElement();
        element.setShape("rectangle");
        ShapeLayer layer = new ShapeLayer(element);
        List<ControlMenuBean> items = new ArrayList<>();
        // The cast relies on the fill colour row being the first one appended for a rectangle.
        new ShapeLayerMenu(new HashMap<>()).appendMenus(items, layer, true);
        ColorControlMenuBean fill = (ColorControlMenuBean) items.get(0);

        // Only the layer, the row, the "color" key and Color.RED carry meaning here; the other
        // arguments are left null, zero or true.
        ShapeLayerMenu.applyShapeColor(layer, fill, null, 0, "color", null, Color.RED, true);

        assertEquals(Color.RED, element.getFill());
        assertEquals(Color.RED, fill.getColor());
    }
}
