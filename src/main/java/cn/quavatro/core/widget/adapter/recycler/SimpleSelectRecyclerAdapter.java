/*
 * Adds a selection layer to the list adapter. Selected items are recorded by position in
 * selectedPositions, and they only count while selectMode is on. Binding marks each item view's
 * selected state in select mode, then hands the item and both flags to onBindItem for the subclass
 * to draw.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SimpleSelectRecyclerAdapter<T,VH extends RecyclerView.ViewHolder> extends SimpleRecyclerAdapter<T,VH> {

    /**
     * Stores positions rather than items, so each entry refers to whatever item sits at that
     * index.
     */
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();
    public boolean selectMode = false;

    @Override
    public void destroy() {
        this.selectedPositions.clear();
        super.destroy();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean set) {
        if(this.selectMode==set){
            return;
        }
        this.selectMode = set;
        // Entering select mode starts from an empty selection. Leaving it keeps the list, but
        // isSelected and getSelectedCount report nothing while the mode is off.
        if(set) {
            this.selectedPositions.clear();
        }
        this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return this.selectMode?this.selectedPositions.size():0;
    }

    public void setSelected(int position, boolean set) {
        this.setSelectedNotify(position,set,false);
    }

    public void setSelectedNotify(int position, boolean set, boolean notify) {
        if(set && !isSelected(position)){
            this.selectedPositions.add(position);
            if(notify) {
                this.notifyItemChanged(position);
            }
        }else if(!set && isSelected(position)) {
            // The cast to Integer makes this remove the value rather than the element at index
            // position.
            this.selectedPositions.remove((Integer) position);
            if(notify) {
                this.notifyItemChanged(position);
            }
        }
    }

    public boolean isSelected(int position) {
        return this.selectMode && this.selectedPositions.indexOf(position) >= 0;
    }

    public List<Integer> getSelectedPositions() {
        // Sorts the live list in place and returns it, so callers see, and can change, the
        // adapter's own selection.
        Collections.sort(this.selectedPositions);
        return this.selectedPositions;
    }

    /**
     * Fills 0 to count-1 without turning select mode on, so the selection shows only once the mode
     * is enabled.
     */
    public void selectAll() {
        this.selectedPositions.clear();
        int count = this.getItemCount();
        for(int i=0;i<count;i++){
            this.selectedPositions.add(i);
        }
        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        this.selectedPositions.clear();
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        boolean selected = this.isSelected(position);
        if(this.selectMode){
            holder.itemView.setSelected(selected);
        }
        this.onBindItem(holder, this.getItem(position), position, this.selectMode, selected);
    }

    public abstract void onBindItem(@NonNull VH holder, T item, int position, boolean selectMode, boolean selected);
}
