/*
 * Concrete cell adapter backed by an ArrayList, whose contents are saved into and restored from a
 * state map.
 */
package app.list;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CellListAdapter extends BaseCellAdapter {

    public final ArrayList items = new ArrayList();

    public  CellListAdapter() {
        this(null);
    }

    /**
     * The list is copied, so later changes to the argument do not reach the adapter.
     */
    public CellListAdapter(@Nullable List items) {
        if(null != items && items.size() > 0){
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public List getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position returns Boolean false instead of throwing; other out-of-range
        // positions still throw from ArrayList.get.
        if(position<0){
            return false;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> data) {
        // A copy of items is put under this key; restoreState reads the same key back as a
        // Collection.
        data.put("god_simple_recycler_adapter_data",new ArrayList(this.items));
        return super.saveState(data);
    }

    @Override
    public void restoreState(HashMap<String, Serializable> data) throws Exception {
        this.items.clear();
        this.items.addAll((Collection) data.get("god_simple_recycler_adapter_data"));
        super.restoreState(data);
    }
}
