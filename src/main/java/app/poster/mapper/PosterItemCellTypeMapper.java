/*
 * Maps an integer type code to the ItemCell subclass that displays items of that type, using one
 * switch with a null fallback. The codes overlap with PosterBeanTypeMapper's: 32, 33, 51, 70 to
 * 77, 101 and 106 appear in both. Other codes exist only here, such as 34, 60, 80, 81, 1001 and
 * 1002. Some codes exist only there: 105, 201, 202, 100 and 102. A code that is missing from this
 * switch yields no cell class, even when the other mapper knows a bean class for it.
 */
package app.poster.mapper;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.module.cell.common.HeaderAlertHintItemCell;
import cn.quavatro.xinyu.module.cell.common.ImageDataItemCell;
import cn.quavatro.xinyu.module.cell.common.ImageHintItemCell;
import cn.quavatro.xinyu.module.cell.common.ImageMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CellMoreMenuItemCell;
import cn.quavatro.xinyu.module.cell.poster.ElementSelectItemCell;
import cn.quavatro.xinyu.module.cell.poster.PosterContributeItemCell;
import cn.quavatro.xinyu.module.cell.poster.PosterItemCell;
import cn.quavatro.xinyu.module.cell.poster.PosterSelectItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceCommonShapeItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceFontItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceImageItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceLayerItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceMaskingItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceMenuItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceSVGItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceTextureItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceThumbItemCell;
import cn.quavatro.xinyu.module.cell.resource.select.ResourceImageSelectItemCell;
import cn.quavatro.xinyu.module.cell.wenan.WenanItemCell;

import app.util.Resolver;

/**
 * 按类型值返回对应的 {@link ItemCell} 实现类
 */
public class PosterItemCellTypeMapper implements Resolver<Integer, Class<? extends ItemCell>> {
    /**
     * Holds no state and just picks a branch, so one instance can be shared freely.
     */
    @Override
    public Class<? extends ItemCell> get(Integer type) {
        // Unboxing the Integer for the switch means a null type throws NullPointerException
        // instead of returning null.
        switch (type) {
            case 32: {
                return HeaderAlertHintItemCell.class;
            }
            case 33: {
                return ImageHintItemCell.class;
            }
            case 34: {
                return ImageMenuItemCell.class;
            }
            case 51: {
                return WenanItemCell.class;
            }
            case 60: {
                return PosterSelectItemCell.class;
            }
            case 61: {
                return ElementSelectItemCell.class;
            }
            case 70: {
                return ResourceFontItemCell.class;
            }
            // Code 71 selects the thumbnail cell. The cell named ResourceImageItemCell is reached
            // only through code 80, and its select variant through 81.
            case 71: {
                return ResourceThumbItemCell.class;
            }
            case 72: {
                return ResourceSVGItemCell.class;
            }
            case 73: {
                return ResourceMaskingItemCell.class;
            }
            case 74: {
                return ResourceTextureItemCell.class;
            }
            case 75: {
                return ResourceLayerItemCell.class;
            }
            case 76: {
                return ImageDataItemCell.class;
            }
            case 77: {
                return ResourceCommonShapeItemCell.class;
            }
            case 80: {
                return ResourceImageItemCell.class;
            }
            case 81: {
                return ResourceImageSelectItemCell.class;
            }
            case 101: {
                return PosterItemCell.class;
            }
            case 106: {
                return PosterContributeItemCell.class;
            }
            // Codes 1001 and 1002 lie far outside the other codes, which all fall between 32 and
            // 106.
            case 1001: {
                return ResourceMenuItemCell.class;
            }
            case 1002: {
                return CellMoreMenuItemCell.class;
            }
            // Unlisted codes, such as 105 or 201, return null, so the caller has to handle a
            // missing cell class.
            default: {
                return null;
            }
        }
    }
}
