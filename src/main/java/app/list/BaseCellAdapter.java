/*
 * ListView adapter that picks a row view by matching each item against registered ItemCell
 * instances, one view type per cell. The constructor registers DefaultItemCell at index 0 as the
 * fallback. The later cells are tried in registration order, and the first whose isModelView
 * accepts the item sets the view type and binds the row. Subclasses supply the items.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import app.adapter.CellRegistry;

import app.state.Stateful;

import cn.quavatro.core.widget.adapter.cell.DefaultItemCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseCellAdapter extends BaseAdapter implements Stateful {

    public final List<ItemCell> cells = new ArrayList<>();

    public BaseCellAdapter(){
        addCellType(DefaultItemCell.class);
    }

    public void selectCell(int layout){
        addCell(CellRegistry.getInstance().resolveCell(layout));
    }

    /**
     * Duplicates are detected by class name, so a second instance of the same cell class is
     * dropped.
     */
    public void addCell(@Nullable ItemCell cell){
        if(null == cell){
            return;
        }
        for (ItemCell itemCell : this.cells){
            if(itemCell.getClass().getName().equals(cell.getClass().getName())){
                return;
            }
        }
        this.cells.add(cell);
    }

    public void addCellType(Class cellType){
        addCell(CellRegistry.getInstance().createCell(cellType));
    }

    /**
     * This removes the default cell too, so whichever cell is added next sits at index 0 and
     * becomes the fallback.
     */
    public void clearCells(){
        this.cells.clear();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getViewTypeCount();
        Object item = getItem(position);
        ItemCell cell;
        // 拿出默认 Cell 后的其它泛型 Cell，当 ISA 成功后将停止遍历
        for (int i = 1; i < count; i++) {
            cell = cells.get(i);
            if (cell != null && cell.isModelView(item)) {
                return i;
            }
        }
        // 返回 0 代表将使用默认 Cell
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return this.cells.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemCell itemCell = cells.get(type);
        ItemCell.ViewHolder holder;
        // A recycled row carries its holder as its tag. ListView only passes back a view of the
        // same type, so the holder matches itemCell.
        if (convertView == null) {
            holder = itemCell.onCreateViewHolder(parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ItemCell.ViewHolder) convertView.getTag();
        }
        itemCell.getView(holder, getItem(position), position);
        return convertView;
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> hashMap) {
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> hashMap) throws Exception {
        notifyDataSetChanged();
    }
}
