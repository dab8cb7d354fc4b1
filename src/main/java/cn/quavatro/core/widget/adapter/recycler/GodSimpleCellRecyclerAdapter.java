/*
 * Backs a cell adapter with one list of Serializable items, where a position is simply an index
 * into that list. The add and update methods drop null or non-Serializable values. The
 * two-argument forms let callers choose whether to notify, while the base-class overrides always
 * notify. Restore refills the same list before the base class refreshes the view.
 */
package cn.quavatro.core.widget.adapter.recycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a single flat list. A copy of the list is put into saved state under its key.
 */
public class GodSimpleCellRecyclerAdapter extends ItemCellRecyclerAdapter<Serializable> {

    public final ArrayList<Serializable> items;

    public GodSimpleCellRecyclerAdapter(){
        this(null);
    }

    /**
     * The given collection is copied, so later changes to it do not affect the adapter. A null or
     * empty collection leaves the list empty.
     */
    public GodSimpleCellRecyclerAdapter(Collection items){
        this.items = new ArrayList<>();
        if(items!=null && items.size()>0){
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> data) {
        data.put("god_simple_recycler_adapter_data",new ArrayList<>(this.items));
        return super.saveState(data);
    }

    @Override
    public void restoreState(HashMap<String, Serializable> data) throws Exception {
        this.items.clear();
        // Requires the value written by saveState. Clearing first makes restore replace the list
        // rather than extend it.
        this.items.addAll((Collection<? extends Serializable>) data.get("god_simple_recycler_adapter_data"));
        super.restoreState(data);
    }

    @Override
    public Serializable getItem(int position) {
        if(position<0){
            return false;
        }
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void clear(boolean notify) {
        this.items.clear();
        if(notify){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void insert(int position, Serializable item) {
        if(item==null){
            return;
        }
        // Null is ignored. A position equal to the size, or outside the range, goes to appendItem
        // and is notified at the new last index.
        if(position>=0 && position<this.getItemCount()){
            this.items.add(position, item);
            this.notifyItemInserted(position);
        }else{
            this.appendItem(item,true);
        }
    }

    /**
     * Removes by index with no bounds check, so the position must be a valid index.
     */
    public void removeItem(int position, boolean notify) {
        this.items.remove(position);
        if(notify) {
            this.notifyItemRemoved(position);
        }
    }
    /**
     * 写入列表结果覆盖
     */
    public void updateItem(int position,Object item, boolean notify) {
        if(item==null || !(item instanceof Serializable)){
            return;
        }
        this.items.set(position, (Serializable) item);
        if (notify) {
            this.notifyItemChanged(position);
        }
    }
    /**
     * 覆盖设置子项
     */
    @Override
    public void changeItem(int position, Serializable item) {
        this.updateItem(position,item,true);
    }
    /**
     * 移除子项
     */
    @Override
    public void removeItem(int position) {
        this.removeItem(position,true);
    }

    /**
     * Example: with 3 items, an appended item lands at index 3 and is notified at size-1 = 3.
     */
    public void appendItem(Object item, boolean notify) {
        if(item==null || !(item instanceof Serializable)){
            return;
        }
        this.items.add((Serializable) item);
        if(notify) {
            this.notifyItemInserted(this.items.size() - 1);
        }
    }
    public void appendItems(Collection items,boolean notify) {
        if(items==null || items.size()<1){
            return;
        }
        // start is the old size, the first index of the new range.
        int start = this.items.size();
        this.items.addAll(items);
        if(notify) {
            this.notifyItemRangeInserted(start,items.size());
        }
    }

    /**
     * Returns the live list, so direct edits send no notifications.
     */
    public List getDatas(){
        return this.items;
    }
}
