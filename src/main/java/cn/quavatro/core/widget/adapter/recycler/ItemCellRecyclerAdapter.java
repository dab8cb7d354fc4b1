/*
 * Dispatches items to registered ItemCell instances. A cell's index in the cells list is its view
 * type, index 0 is the fallback, and the other cells are tried in registration order through
 * isModelView. getItemViewType, onBindViewHolder and getSpanSize all rely on that same match. The
 * adapter also forwards attach and detach to the view holder, widens staggered-grid items to full
 * span when checkSpan is on, and saves that flag as state.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.adapter.cell.DefaultCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.adapter.CellRegistry;
import app.state.Stateful;

public abstract class ItemCellRecyclerAdapter<T> extends RecyclerDataAdapter<ItemCell.ViewHolder, T> implements Stateful {

    /**
     * Holds the registered cells, indexed by view type. Entries are only appended, so existing
     * view type numbers stay stable until destroy clears the list.
     */
    public final List<ItemCell> cells;
    public boolean checkSpan;
    public ItemCellRecyclerAdapter(){
        super();
        this.cells = new ArrayList<>();
        this.checkSpan = false;
        // DefaultCell is registered first so that, when the registry creates it, it takes index 0,
        // the fallback type.
        this.addCellByClass(DefaultCell.class);
        // PREVENT_WHEN_EMPTY makes RecyclerView hold saved scroll state until the adapter has
        // items, so restored data can arrive first.
        this.setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    public boolean isCheckSpan() {
        return checkSpan;
    }

    public void setCheckSpan(boolean checkSpan) {
        this.checkSpan = checkSpan;
    }

    public void addCellByClass(Class cls){
        ItemCell cell = CellRegistry.getInstance().createCell(cls);
        this.addCell(cell);
    }
    public void addCellByIndex(int index) {
        ItemCell cell = CellRegistry.getInstance().resolveCell(index);
        this.addCell(cell);
    }

    /**
     * Null is ignored, and a cell whose class name matches one already registered is dropped, so
     * the first instance of each class keeps its index.
     */
    public void addCell(ItemCell newCell) {
        if(newCell==null){
            return;
        }
        Iterator<ItemCell> cellIterator = this.cells.iterator();
        while (cellIterator.hasNext()){
            ItemCell cell = cellIterator.next();
            boolean same = cell.getClass().getName().equals(newCell.getClass().getName());
            if(same){
                return;
            }
        }
        this.cells.add(newCell);
    }

    @SuppressWarnings("unchecked")
    public <T extends ItemCell> T findCell(Class<T> cellClass) {
        if(cellClass==null){
            return null;
        }
        Iterator<ItemCell> cellIterator = this.cells.iterator();
        while (cellIterator.hasNext()){
            ItemCell cell = cellIterator.next();
            boolean same = cellClass.equals(cell.getClass());
            if(same){
                return (T) cell;
            }
        }
        return null;
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index into cells produced by getItemViewType.
        ItemCell cell = this.cells.get(viewType);
        return cell.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int position) {
        int count = this.cells.size();
        T item = this.getItem(position);
        // Starts at 1 to skip the fallback. It must follow the same order as getItemViewType so
        // that the cell that binds is the one that created the holder.
        for (int i=1;i<count;i++){
            ItemCell cell = this.cells.get(i);
            if(cell!=null && cell.isModelView(item)){
                cell.getView(holder,item,position);
                return;
            }
        }
        ItemCell cell = this.cells.get(0);
        if(cell!=null){
            cell.getView(holder,item,position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int count = this.cells.size();
        T item = this.getItem(position);
        // 下标 0 为默认 cell，其余按注册顺序匹配
        for (int i=1;i<count;i++){
            ItemCell cell = this.cells.get(i);
            if(cell!=null && cell.isModelView(item)){
                return i;
            }
        }
        return 0;
    }

    public void destroy() {
        Iterator<ItemCell> cellIterator = this.cells.iterator();
        while (cellIterator.hasNext()){
            ItemCell next = cellIterator.next();
            if(next!=null){
                next.clear();
            }
        }
        this.cells.clear();
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> data) {
        data.put("god_recycler_adapter_check_span", this.checkSpan);
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> data) throws Exception {
        // Expects the flag written by saveState, and a missing value fails when unboxed.
        // Subclasses rely on the refresh here after restoring their lists.
        this.checkSpan = (boolean) data.get("god_recycler_adapter_check_span");
        this.notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemCell.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only staggered-grid layout params have a full-span setting, so other layouts keep their
        // own sizing.
        if(this.checkSpan && holder.isSpanFull()) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
        if(holder!=null){
            holder.attached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemCell.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder!=null){
            holder.detached();
        }
    }

    public int getSpanSize(int position) {
        // Takes the span weight from the cell chosen for the item's view type, defaulting to 1 if
        // that slot is null.
        ItemCell cell = this.cells.get(this.getItemViewType(position));
        return cell==null?1:cell.getSpanCountWeight();
    }
}
