/*
 * Picks the recycler cell class for an item's model number and hands unknown numbers to the base
 * factory. Numbers 51, 52, 55, 61, 101 and 102 match the bean keys in AppBeanFactory, so for
 * example ShadeBean pairs with ImageOverlayItemCell. Numbers 53 and 9 have cells here but no bean
 * mapping there.
 */
package cn.quavatro.xinyu.module.cell;

import cn.quavatro.base.factory.ItemCellFactory;
import cn.quavatro.xinyu.module.cell.drawing.EditHistoryItemCell;
import cn.quavatro.xinyu.module.cell.drawing.TemplateItemCell;
import cn.quavatro.xinyu.module.cell.layer.EditColorItemCell;
import cn.quavatro.xinyu.module.cell.layer.ImageOverlayItemCell;
import cn.quavatro.xinyu.module.cell.layer.ShapeItemCell;
import cn.quavatro.xinyu.module.cell.layer.StickerItemCell;
import cn.quavatro.xinyu.module.cell.layer.TextFontSelectItemCell;
import cn.quavatro.xinyu.module.cell.other.FooterItemCell;

public class AppItemCellFactory extends ItemCellFactory {

    @Override
    public Class getRecyclerItemCls(int model) {
        switch (model) {
            case 51:
                return ImageOverlayItemCell.class;
            case 52:
                return ShapeItemCell.class;
            case 53:
                return EditColorItemCell.class;
            case 55:
                return StickerItemCell.class;
            case 61:
                return TextFontSelectItemCell.class;
            case 101:
                return TemplateItemCell.class;
            case 9:
                return FooterItemCell.class;
            case 102:
                return EditHistoryItemCell.class;
        }
        // Each case returns directly, so only numbers that are not listed reach this fallback.
        return super.getRecyclerItemCls(model);
    }
}
