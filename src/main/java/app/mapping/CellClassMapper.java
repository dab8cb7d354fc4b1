/*
 * Maps an integer type key to the list cell class that renders it; keys 10, 9 and 20 resolve, and
 * every other key returns null.
 */
package app.mapping;

import cn.quavatro.core.component.cell.BannerItemCell;
import cn.quavatro.core.component.cell.FooterItemCell;
import cn.quavatro.core.component.cell.ImageItemCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.util.Resolver;

public class CellClassMapper implements Resolver<Integer, Class<? extends ItemCell>> {
    @Override
    public Class<? extends ItemCell> get(Integer key) {
        // Unboxing a null key here throws NullPointerException instead of reaching the null
        // return.
        switch (key) {
            case 10:
                return ImageItemCell.class;
            case 9:
                return FooterItemCell.class;
            case 20:
                return BannerItemCell.class;
        }
        return null;
    }
}
