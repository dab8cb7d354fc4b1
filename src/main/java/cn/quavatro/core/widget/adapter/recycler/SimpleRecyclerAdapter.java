/*
 * Keeps one list of items for a RecyclerView adapter and offers indexed get, insert, replace and
 * remove plus bulk append, each notifying the exact changed range when asked to. Subclasses supply
 * view holder creation and binding, and can use getLayoutInflater for a cached inflater.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleRecyclerAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerDataAdapter<VH,T> {
    /**
     * Created on first use from the first root's context and kept until destroy.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * 子项数据
     */
    private final List<T> mDatas;

    public SimpleRecyclerAdapter() {
        this.mDatas = new ArrayList<>();
        this.setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    /**
     * 获取子项数据
     * @param position position
     * @return position 位置数据
     */
    @Override
    public T getItem(int position) {
        return this.mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return this.mDatas.size();
    }

    @Override
    public void insert(int position, T item) {
        // Only a position strictly inside the current range inserts in place. A position equal to
        // the size, or outside the range, goes through appendItem, which ignores null.
        if(position>=0 && position<this.mDatas.size()){
            this.mDatas.add(position,item);
            this.notifyItemInserted(position);
        }else{
            this.appendItem(item,true);
        }
    }

    /**
     * 移除子项
     * @param position
     */
    @Override
    public void removeItem(int position) {
        this.removeItem(position,true);
    }
    /**
     * 覆盖设置子项
     * @param position
     * @param item
     */
    @Override
    public void changeItem(int position, T item) {
        this.updateItem(position,item,true);
    }
    /**
     * 移除子项
     * @param position
     * @param notify
     */
    public void removeItem(int position,boolean notify) {
        // List.remove(int) removes by index, so the position must be valid.
        this.mDatas.remove(position);
        if(notify) {
            this.notifyItemRemoved(position);
        }
    }

    public void clear(boolean notify) {
        this.mDatas.clear();
        if(notify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces all items and always refreshes, and items must not be null.
     */
    public void setDatas(Collection<? extends T> items) {
        this.mDatas.clear();
        this.mDatas.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Drops the data and the cached inflater, so the next getLayoutInflater call builds a new one.
     */
    public void destroy(){
        this.mDatas.clear();
        this.mLayoutInflater = null;
    }
    /**
     * 覆盖设置子项
     * @param position
     * @param notify
     * @param item
     */
    public void updateItem(int position, T item, boolean notify) {
        this.mDatas.set(position, item);
        if (notify) {
            this.notifyItemChanged(position);
        }
    }

    public LayoutInflater getLayoutInflater(View root){
        if(this.mLayoutInflater==null){
            this.mLayoutInflater = LayoutInflater.from(root.getContext());
        }
        return this.mLayoutInflater;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void appendItems(Collection<? extends T> items,boolean notify) {
        if(items==null || items.size()<1){
            return;
        }
        // index is the old size, the first position of the appended range. With 4 items and 2
        // added, positions 4 and 5 are announced.
        int index = this.mDatas.size();
        this.mDatas.addAll(items);
        if(notify) {
            this.notifyItemRangeInserted(index, items.size());
        }
    }
    /**
     * Null is ignored, so an out-of-range insert never stores null.
     */
    public void appendItem(T item,boolean notify) {
        if(item==null){
            return;
        }
        this.mDatas.add(item);
        if(notify) {
            this.notifyItemInserted(this.mDatas.size() - 1);
        }
    }
}
