/*
 * Base class for list cells, each binding one bean type T to one holder type VH.
 * onCreateViewHolder builds the holder, and getView binds a bean by casting it and forwarding to
 * getModelView. isModelView tests a bean against the first generic argument, which getModelClass
 * finds by reflection and caches. getSpanCountWeight gives the cell's width relative to
 * DEFAULT_SPAN_WEIGHT.
 */
package cn.quavatro.base.core.adapter.recycler.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;

/**
 *
 * 列表单元的基类
 *
 */
public abstract class BaseGodRecyclerItemCell<T,VH extends GodRecyclerAdapter.ViewHolder> {


    /**
     * 300 means a full row; a cell returning 150 takes half of the grid's columns.
     */
    public static final int DEFAULT_SPAN_WEIGHT=300;//默认的权重

    public void getView(GodRecyclerAdapter adapter, Context context, Object holder, GodRecyclerAdapter.ViewHolder cellHolder, Serializable bean, int i, View view) {
        // The casts are unchecked, so a bean or holder of the wrong type fails with
        // ClassCastException inside the subclass override, not here.
        getModelView(adapter,context,holder, (VH) cellHolder, (T) bean,i,view);
    }

    /**
     * 范型类型
     */
    private Class<T> mModelClass=null;

    public Class<T> getModelClass() {
        if(mModelClass==null){
            // Reads the direct superclass's type arguments, so this only works when the concrete
            // cell extends this class directly with concrete arguments; the result is cached after
            // the first call.
            ParameterizedType type=(ParameterizedType) this.getClass().getGenericSuperclass();
            mModelClass = (Class<T>) type.getActualTypeArguments()[0];
        }
        return mModelClass;
    }

    /**
     * 根据对象判断
     */
    public boolean isModelView(Object bean){
        Class cls=getModelClass();
        // isInstance also accepts subclasses of T and returns false for a null bean.
        return cls.isInstance(bean);
    }


    /**
     * 创建ViewHolder
     */
    public abstract GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object holder,LayoutInflater layoutInflater, ViewGroup parent, int viewType);

    /**
     * 转化VH
     */
    protected abstract void getModelView(GodRecyclerAdapter adapter,Context context, Object holder,VH cellHolder, T bean,int i,View view);

    /**
     * 取出单元在网格中占多少权重，默认全铺满
     */
    public int getSpanCountWeight(){
        return DEFAULT_SPAN_WEIGHT;
    }

}
