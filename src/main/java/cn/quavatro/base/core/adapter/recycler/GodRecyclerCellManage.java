/*
 * Holds one lazily created, process-wide cache of item cell instances keyed by class. Each
 * instance is built by reflection through its no-argument constructor and held weakly, so it is
 * rebuilt once collected. A resource id is first turned into a cell class by the app's
 * ItemCellFactory under the "recycler" kind.
 */
package cn.quavatro.base.core.adapter.recycler;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.base.factory.ItemCellFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class GodRecyclerCellManage {
    private static GodRecyclerCellManage mGodRecyclerManage;
    /**
     * Weak values let a cell be collected once no adapter list holds it, and the next getCell then
     * builds a fresh instance.
     */
    private Map<Class, WeakReference<BaseGodRecyclerItemCell>> mCellDatas;
    private ItemCellFactory mItemCellFactory = null;

    public static GodRecyclerCellManage get() {
        if (mGodRecyclerManage == null) {
            mGodRecyclerManage = new GodRecyclerCellManage();
        }
        return mGodRecyclerManage;
    }

    private GodRecyclerCellManage() {
        mCellDatas = new HashMap<>();
    }

    public  BaseGodRecyclerItemCell getCell(int resId){
        if(mItemCellFactory == null){
            // The factory is fetched from BaseApp once, on first use.
            mItemCellFactory = BaseApp.getApp().getItemCellFactory();
        }
        return getCell(mItemCellFactory.get("recycler",resId));
    }

    public  BaseGodRecyclerItemCell getCell(Class cellClass) {
        if(cellClass == null) return null;
        WeakReference<BaseGodRecyclerItemCell> ref = mCellDatas.get(cellClass);
        BaseGodRecyclerItemCell item = ref != null ? ref.get() : null;
        if(item == null){
            try {
                Constructor<? extends BaseGodRecyclerItemCell> constructor = cellClass.getDeclaredConstructor();
                item = constructor.newInstance();
                mCellDatas.put(cellClass,new WeakReference<>(item));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Empties the cache and drops the singleton, so the next get() builds a new manager.
     */
    public void exit(){
        if(mCellDatas != null){
            mCellDatas.clear();
            mCellDatas = null;
        }
        mGodRecyclerManage = null;
    }

}
