/*
 * Adds multi-select to a cell adapter through a selectMode flag and a list of selected adapter
 * positions. The positions are plain integers, not item identities. Each bind sets the row view's
 * selected flag and tells any SelectViewHolder the mode and state before the cell's own bind. Both
 * fields are written to and read from the adapter's saved-state map.
 */
package cn.quavatro.xinyu.module.dataview;

import android.view.View;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectCellRecyclerAdapter extends GodCellRecyclerAdapter {

    public boolean selectMode;
    /**
     * Holds positions, not items, so they stay tied to rows by index even when the data changes.
     */
    public final ArrayList<Integer> selectedIndexes;

    public SelectCellRecyclerAdapter(String... buckets) {
        super(buckets);
        this.selectedIndexes = new ArrayList<>();
        this.selectMode = false;
    }

    public void clearSelection() {
        selectedIndexes.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Returns 0 outside select mode, even if the list still holds positions.
        return selectMode ? selectedIndexes.size() : 0;
    }

    public List<Integer> getSelectedIndexes() {
        // Sorts the live list in place and returns it, so callers see, and can change, the
        // adapter's own list.
        Collections.sort(selectedIndexes);
        return selectedIndexes;
    }

    public boolean isItemSelected(int position) {
        // Always false outside select mode, whatever the list contains.
        return selectMode && selectedIndexes.indexOf(position) >= 0;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void selectAll() {
        // Clearing first avoids duplicates. For example, with 3 items the list becomes [0, 1, 2],
        // whether or not select mode is on.
        selectedIndexes.clear();
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            selectedIndexes.add(i);
        }
        notifyDataSetChanged();
    }

    public void setItemSelected(int position, boolean checked) {
        setItemSelectedAndNotify(position, checked, false);
    }

    public void setItemSelectedAndNotify(int position, boolean checked, boolean notify) {
        // Only a real change touches the list, so checking an already selected row in select mode
        // adds no second entry.
        if (checked && !isItemSelected(position)) {
            selectedIndexes.add(position);
            if (notify) {
                notifyItemChanged(position);
            }
        } else if (!checked && isItemSelected(position)) {
            // Boxing makes this remove(Object), which removes the value; remove(int) would remove
            // whatever is stored at that index.
            selectedIndexes.remove(Integer.valueOf(position));
            if (notify) {
                notifyItemChanged(position);
            }
        }
    }

    public void setSelectMode(boolean select) {
        if (selectMode == select) return;
        selectMode = select;
        // The list is cleared only on entering select mode; leaving keeps the positions but hides
        // them, because the query methods check the flag.
        if (selectMode) selectedIndexes.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        selectedIndexes.clear();
        super.destroy();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int pos) {
        boolean selected = false;
        // The view's selected flag is set on every bind, and is false outside select mode. Outside
        // it, a SelectViewHolder gets (false, false). This runs before the cell's own bind.
        if (selectMode) {
            selected = isItemSelected(pos);
        }
        holder.itemView.setSelected(selected);
        if (holder instanceof SelectViewHolder) {
            ((SelectViewHolder) holder).onUpdateSelectStatus(selectMode, selected);
        }
        super.onBindViewHolder(holder, pos);
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> outState) {
        outState.put("select_recycler_adapter_mode", selectMode);
        // Stores a copy, so later changes to the list do not alter the saved state.
        outState.put("select_recycler_adapter_indexs", new ArrayList<>(selectedIndexes));
        return super.saveState(outState);
    }

    @Override
    public void restoreState(HashMap<String, Serializable> savedState) throws Exception {
        selectedIndexes.clear();
        // A missing mode entry fails on unboxing, and the exception leaves this method; the list
        // has already been cleared by then.
        selectMode = (boolean) savedState.get("select_recycler_adapter_mode");
        selectedIndexes.addAll((ArrayList<Integer>) savedState.get("select_recycler_adapter_indexs"));
        super.restoreState(savedState);
    }

    public static abstract class SelectViewHolder extends ItemCell.ViewHolder {
        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void onUpdateSelectStatus(boolean selectMode, boolean selected);
    }
}
