/*
 * Shows an option as an SVG drawn in the single disabled-icon color. The view is tinted and padded
 * by 6 dp once at creation, and binding only loads the icon address as its SVG source. The cell
 * uses a simpler container layout.
 */
package app.drawing.option;

import android.view.ViewGroup;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.cell.option.OptionSelectItemCell;
import cn.quavatro.xinyu.module.drawing.widget.SVGSolidView;

import app.display.DisplayUtils;

public class SvgOptionCell extends OptionSelectItemCell<ImageOptionSelectBean, SVGSolidView> {
    @Override
    public SVGSolidView createOptionView(ViewGroup parent) {
        int padding = DisplayUtils.dp2px(6);
        SVGSolidView view = new SVGSolidView(parent.getContext());
        view.setColor(parent.getResources().getColor(R.color.layer_menu_icon_disabled));
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void bindOptionView(SVGSolidView view, ImageOptionSelectBean value, int index) {
        view.setUri(value.getIcon());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawing_cell_item_option_simple_container_view;
    }

    @Override
    public int getSpanCountWeight() {
        // Takes a quarter of the base span weight using integer division, e.g. 8 becomes 2 and 3
        // becomes 0.
        return super.getSpanCountWeight() / 4;
    }
}
