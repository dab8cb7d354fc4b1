/*
 * A RecyclerView adapter that shows several named sections of BaseBean items one after another, in
 * the insertion order of a LinkedHashMap, and maps each flat position to the section that holds
 * it. Item cells sit in a list whose index is the view type. Slot 0 holds the fallback cell
 * obtained for NullRecyclerItemCell, and later slots are tried in order with isModelView against
 * the item at that position, where the first match wins. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all resolve the same cell through this list, so cells must be registered before
 * items are shown. Mutators can send range notifications computed from the offsets of the
 * sections.
 */
package cn.quavatro.base.core.adapter.recycler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.base.core.adapter.recycler.cell.NullRecyclerItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GodRecyclerAdapter extends RecyclerView.Adapter<GodRecyclerAdapter.ViewHolder> {

    /**
     * isSpanFull lets a holder ask for a full-span row in a staggered grid, which is checked only
     * while isCheckSpan is on. attached and detached are hooks called from the adapter's window
     * attach and detach callbacks.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public boolean isSpanFull(){
            return false;
        }

        public void attached() {
        }

        public void detached() {
        }
    }


    /**
     * Only when true does onViewAttachedToWindow consult isSpanFull.
     */
    protected boolean isCheckSpan = false;
    /**
     * Maps a section name to its items. The map's insertion order is the order of the sections in
     * the flat list, for example headers, then datas, then footers.
     */
    protected LinkedHashMap<String, ArrayList<BaseBean>> mDatas;
    /**
     * The list index of a cell is the view type reported for it.
     */
    protected List<BaseGodRecyclerItemCell> mItemContentViews;
    protected Context mCtx;
    protected Object mObj;
    protected LayoutInflater mLayoutInflater;

    public GodRecyclerAdapter(Context ctx, Object obj, String... grids) {
        if (ctx == null || obj == null) {
            throw new RuntimeException("Ctx 和 obj 不能为空！");
        }
        mCtx = ctx;
        mObj = obj;
        // Only an Activity or Fragment host yields an inflater. Any other non-null host leaves
        // mLayoutInflater null, and that null is passed on to the cells.
        if (mObj instanceof Activity) {
            mLayoutInflater = ((Activity) mObj).getLayoutInflater();
        } else if (mObj instanceof Fragment) {
            mLayoutInflater = ((Fragment) mObj).getActivity().getLayoutInflater();
        } else {
            mLayoutInflater = null;
        }
         // Added before any other cell so that the fallback takes index 0, which the type lookups
         // skip and use as their default.
         getItemContentViews().add(GodRecyclerCellManage.get().getCell(NullRecyclerItemCell.class));

        // Any given names become empty sections in that order. A null or empty array creates the
        // three default sections instead.
        if(grids!=null && grids.length >= 1){
            for (String item: grids) {
                this.setItems(item,null);
            }
        }else {
            this.setItems("headers",null);
            this.setItems("datas",null);
            this.setItems("footers",null);
        }
    }

    public void addItemContentView(Class cellClass) {
        addItemContentView(GodRecyclerCellManage.get().getCell(cellClass));
    }

    public void addItemContentView(int resId) {
        addItemContentView(GodRecyclerCellManage.get().getCell(resId));
    }

    /**
     * Duplicates are detected by simple class name, so two distinct classes with the same simple
     * name cannot both be registered. A null cell, such as one whose construction failed, is
     * ignored.
     */
    public void addItemContentView(BaseGodRecyclerItemCell cellInstance) {
        if(cellInstance == null) return;
        for (BaseGodRecyclerItemCell item : mItemContentViews) {
            if(item.getClass().getSimpleName().equals(cellInstance.getClass().getSimpleName())){
                return;
            }
        }
        mItemContentViews.add(cellInstance);
    }

    public Map<String, ArrayList<BaseBean>> getDatas() {
        if (mDatas == null) {
            mDatas = new LinkedHashMap<>();
        }
        return mDatas;
    }

    /**
     * A missing section is created empty and appended after all existing sections.
     */
    public ArrayList<BaseBean> getDatas(String type) {
        ArrayList<BaseBean> datas =  getDatas().get(type);
        if(datas==null){
            datas = new ArrayList<>();
            getDatas().put(type,datas);
        }
        return datas;
    }

    private List<BaseGodRecyclerItemCell> getItemContentViews() {
        if (mItemContentViews == null) {
            mItemContentViews = new ArrayList<>();
        }
        return mItemContentViews;
    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the list index returned by getItemViewType.
        return this.getItemContentViews().get(viewType).onCreateViewHolder(GodRecyclerAdapter.this, mCtx, mObj, mLayoutInflater, parent, viewType);
    }

    public int getCellSpanWeight(int pos){
        BaseGodRecyclerItemCell cell = this.getItemContentViews().get(getItemViewType(pos));
        // A slot can be null when GodRecyclerCellManage failed to build the fallback cell. In that
        // case the weight defaults to 1.
        if(cell == null) return 1;
        return cell.getSpanCountWeight();
    }

    @Override
    public void onBindViewHolder(GodRecyclerAdapter.ViewHolder holder, int pos) {
        int size = getItemContentViews().size();
        Serializable data = this.getItem(pos);
        // Starts at 1 to skip the fallback, with the same order as getItemViewType, so the bound
        // cell is the one that created the holder.
        for (int i = 1; i < size; i++) {
            BaseGodRecyclerItemCell item = this.getItemContentViews().get(i);
            if (item != null && item.isModelView(data)) {
                item.getView(GodRecyclerAdapter.this, mCtx, mObj, holder, data, pos, holder.itemView);
                return;
            }
        }
        BaseGodRecyclerItemCell item = this.getItemContentViews().get(0);
        if (item != null) {
            item.getView(GodRecyclerAdapter.this, mCtx, mObj, holder, data, pos, holder.itemView);
        }
    }

    /**
     * Subtracts each section's size until pos fits. With headers of 2 and datas of 5, pos 4 gives
     * 4-2=2, which returns datas[2]. A pos past the total returns null, and that null then reaches
     * isModelView.
     */
    public Serializable getItem(int pos){
        for (Map.Entry<String, ArrayList<BaseBean>> entry : this.getDatas().entrySet()) {
            ArrayList<BaseBean> datas = entry.getValue();
            if(datas == null) continue;
            if(pos < datas.size()){
                return datas.get(pos);
            }else{
                pos = pos - datas.size();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        for (Map.Entry<String, ArrayList<BaseBean>> entry : this.getDatas().entrySet()) {
            ArrayList<BaseBean> datas = entry.getValue();
            if(datas == null) continue;
            size += datas.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int pos) {
        int size = getItemContentViews().size();
        Serializable data = this.getItem(pos);
        for (int i = 1; i < size; i++) {
            BaseGodRecyclerItemCell item = this.getItemContentViews().get(i);
            if (item != null && item.isModelView(data)) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Full span is applied only when the layout params are StaggeredGridLayoutManager params.
        // For other layout managers nothing changes.
        if(isCheckSpan){
            if (holder.isSpanFull()) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    params.setFullSpan(true);
                }
            }
        }
        if(holder != null) holder.attached();
    }

    public boolean isCheckSpan() {
        return isCheckSpan;
    }

    public void setCheckSpan(boolean checkSpan) {
        this.isCheckSpan = checkSpan;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder != null) holder.detached();
    }

    /**
     * Replaces a section's contents in place, so the section keeps its position; a new name is
     * appended at the end. No notification is sent, and the raw collection is added unchecked.
     */
    public void setItems(String type, Collection items) {
        if(TextUtils.isEmpty(type))return;
        ArrayList<BaseBean> datas = getDatas().get(type);
        if(datas == null){
            datas = new ArrayList<>();
            getDatas().put(type,datas);
        }
        datas.clear();
        if (items != null && items.size() >= 1) {
            datas.addAll(items);
        }
    }

    public void appendItems(String type, Collection items,boolean isNotifyDataSetChanged) {
        if(TextUtils.isEmpty(type))return;
        if (items != null && items.size() >= 1) {
            if(isNotifyDataSetChanged){
                // t accumulates the sizes of the sections before the target. With headers of 2 and
                // datas of 3, appending 4 items to datas gives t=2 and a new size of 7, so the
                // insert starts at 2+7-4=5 with a count of 4.
                int t = 0;
                ArrayList<BaseBean> datas = null;
                for (Map.Entry<String, ArrayList<BaseBean>> entry : getDatas().entrySet()) {
                    datas = entry.getValue();
                    if(type.equals(entry.getKey())){
                        if(datas == null){
                            datas = new ArrayList<>();
                            getDatas().put(type,datas);
                        }
                        datas.addAll(items);
                        // Re-putting an existing key leaves its place in the LinkedHashMap order
                        // unchanged.
                        getDatas().put(type,datas);
                        notifyItemRangeInserted(t + datas.size() - items.size(), items.size());
                        return;
                    }
                    t += (datas != null ? datas.size() : 0);
                }
                // When the section is new, it goes to the end, where t has reached the total of
                // all earlier sections, so t is the insert start.
                getDatas().put(type,new ArrayList<>(items));
                notifyItemRangeInserted(t, items.size());
            }else{
                ArrayList<BaseBean> datas = getDatas().get(type);
                if(datas == null){
                    datas = new ArrayList<>();
                    getDatas().put(type,datas);
                }
                datas.addAll(items);
            }
        }else{
            // With nothing to add, only makes sure the section exists.
            ArrayList<BaseBean> datas = getDatas().get(type);
            if(datas == null){
                datas = new ArrayList<>();
                getDatas().put(type,datas);
            }
        }
    }

    public void appendItem(String type, BaseBean item,boolean isNotifyDataSetChanged) {
        if(TextUtils.isEmpty(type) || item == null) return;
        // getDatas(type) creates the section if needed, so the loop below always finds it. The
        // inserted position is the section's last slot, t + size - 1.
        getDatas(type).add(item);
        if(isNotifyDataSetChanged){
            int t = 0;
            ArrayList<BaseBean> datas = null;
            for (Map.Entry<String, ArrayList<BaseBean>> entry : getDatas().entrySet()) {
                datas = entry.getValue();
                if(type.equals(entry.getKey())){
                    notifyItemRangeInserted(t + datas.size() - 1, 1);
                    return;
                }
                t += (datas != null ? datas.size() : 0);
            }
        }
    }

    /**
     * Uses the same walk as getItem. The notification uses the flat pos, while the list uses the
     * index local to the section. Returns false when pos is past the total.
     */
    public boolean updateItem(int pos, BaseBean item,boolean isNotifyDataSetChanged){
        int index = pos;
        for (Map.Entry<String, ArrayList<BaseBean>> entry : this.getDatas().entrySet()) {
            ArrayList<BaseBean> datas = entry.getValue();
            if(datas == null) continue;
            if(index < datas.size()){
                datas.set(index,item);
                if(isNotifyDataSetChanged)notifyItemChanged(pos);
                return true;
            }
            index = index - datas.size();
        }
        return false;
    }

    /**
     * Locates the item as updateItem does and shifts the later items of that section down by one.
     */
    public boolean removeItem(int pos,boolean isNotifyDataSetChanged) {
        int index = pos;
        for (Map.Entry<String, ArrayList<BaseBean>> entry : this.getDatas().entrySet()) {
            ArrayList<BaseBean> datas = entry.getValue();
            if(datas == null) continue;
            if(index < datas.size()){
                datas.remove(index);
                if(isNotifyDataSetChanged)notifyItemRemoved(pos);
                return true;
            }
            index = index - datas.size();
        }
        return false;
    }

    /**
     * Empties each section but keeps the keys, so the section order survives later appends.
     */
    public void clear(boolean isNotifyDataSetChanged) {
        if (mDatas == null) return;
        for (Map.Entry<String, ArrayList<BaseBean>> entry : this.getDatas().entrySet()) {
            if(entry.getValue() == null) continue;
            entry.getValue().clear();
        }
        if(isNotifyDataSetChanged)this.notifyDataSetChanged();
    }

    /**
     * Drops the references to the context, host and inflater, and all sections and cells.
     * clear(false) runs first, so no notification is sent.
     */
    public void exit() {
        mCtx = null;
        mObj = null;
        mLayoutInflater = null;
        if (mDatas != null) {
            this.clear(false);
            mDatas.clear();
            mDatas = null;
        }

        if (mItemContentViews != null) {
            mItemContentViews.clear();
            mItemContentViews = null;
        }
    }
}
