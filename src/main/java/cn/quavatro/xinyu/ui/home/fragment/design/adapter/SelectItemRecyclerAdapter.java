/*
 * Base RecyclerView adapter holding a list of items, a list of selected items and a flag for
 * selection mode. Subclasses call super in onBindViewHolder so the base can show or hide each
 * cell's select view by the flag, and they use isSelectItem to mark cells. A tap handler calls
 * updateItemSelectStatus to toggle one item, and setSelectStatus(false) ends selection mode and
 * empties the selection.
 */
package cn.quavatro.xinyu.ui.home.fragment.design.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectItemRecyclerAdapter<T, VH extends SelectItemRecyclerAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> mDatas;
    private final List<T> mSelectDatas;
    private boolean mSelectStatus;

    public SelectItemRecyclerAdapter(List<T> datas) {
        this(datas, null);
    }

    public SelectItemRecyclerAdapter(List<T> datas, List<T> selectDatas) {
        // The lists passed in are kept by reference, so getDatas and getSelectDatas hand back the
        // caller's own lists; a null argument gives a new empty list instead.
        this.mDatas = (datas == null ? new ArrayList<>() : datas);
        this.mSelectDatas = (selectDatas == null ? new ArrayList<>() : selectDatas);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The select view is null when the cell layout has no R.id.select view, and binding then
        // leaves the cell unchanged.
        if(holder.select != null) {
            holder.select.setVisibility(mSelectStatus ? View.VISIBLE : View.GONE);
        }
    }


    public T getItem(int pos){
        return mDatas.get(pos);
    }

    public boolean isSelectItem(T item){
        if(mSelectDatas.size() < 1){
            return false;
        }
        // Membership uses equals, so an item counts as selected when any equal item is in the
        // selection.
        return mSelectDatas.contains(item);
    }

    public boolean updateItemSelectStatus(int position, RecyclerView.ViewHolder holder){
        T bean = this.getItem(position);
        // An item not yet selected is added; a selected one loses its first equal entry. For
        // example, tapping the same cell twice adds it and then removes it, returning true and
        // then false.
        boolean select = !isSelectItem(bean);
        if(select){
            mSelectDatas.add(bean);
        } else {
            mSelectDatas.remove(bean);
        }
        if(holder != null){
            holder.itemView.setSelected(select);
        }
        return select;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public List<T> getSelectDatas() {
        return mSelectDatas;
    }

    public boolean isSelectStatus() {
        return mSelectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        if(mSelectStatus == selectStatus){
            return;
        }
        mSelectStatus = selectStatus;
        // Leaving selection mode drops the whole selection, and the full refresh then rebinds
        // every cell so the select views are hidden.
        if(!mSelectStatus){
            mSelectDatas.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
        }
    }
}
