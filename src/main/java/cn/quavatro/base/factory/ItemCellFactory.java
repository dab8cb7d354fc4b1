package cn.quavatro.base.factory;

import cn.quavatro.base.core.adapter.recycler.cell.BannerItemCell;
import cn.quavatro.base.core.adapter.recycler.cell.ImageItemCell;

public class ItemCellFactory {

    public static final String TYPE_LIST = "list";
    public static final String TYPE_RECYCLER = "recycler";

    /**
     * 列表 数据单元获取
     * @param listType 列表类别
     * @param listItem item viewType
     * */
    public Class get(String listType, int listItem){
        // Any listType other than "list", including null, uses the RecyclerView mapping.
        if(TYPE_LIST.equals(listType)){
            return getListItemCls(listItem);
        }else{
            return getRecyclerItemCls(listItem);
        }
    }

    /**
     * RecyclerView item
     * @param viewType listItem viewType
     */
    public Class getRecyclerItemCls(int viewType){
        // Uses the same ids as BeanFactory: 20 is the banner and 10 the image. Other ids give
        // null.
        switch (viewType){
            case 20:
                return BannerItemCell.class;
            case 10:
                return ImageItemCell.class;
        }
        return null;
    }
    /**
     * List item
     * @param viewType listItem viewType
     */
    public Class getListItemCls(int viewType) {
        // Always null here, so the "list" type has no cells unless a subclass overrides this.
        return null;
    }

}
