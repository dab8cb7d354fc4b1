/*
 * Presents several named lists as one flat RecyclerView sequence. The groups map keeps its keys in
 * insertion order, and a global position is resolved by walking the groups in that order: null
 * lists are skipped, and each group's size is subtracted until the position falls inside one
 * group. getItem, getItemCount, pollItem and setItemAt share that walk. The key-based methods find
 * their group first, then add up the sizes of the groups before it to get the global position they
 * notify. Groups created later through getGroup go to the end of the order.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

public class GodCellRecyclerAdapter extends ItemCellRecyclerAdapter<Serializable> {

    /**
     * Maps each group key to its item list, and the LinkedHashMap iteration order is the on-screen
     * order of the groups. Every walk below treats a null list as an empty group.
     */
    public final LinkedHashMap<String, ArrayList> groups;

    /**
     * With no keys, one group named "datas" is created. Otherwise each key gets an empty list in
     * the order given, so a duplicate key only empties the existing list and keeps its first
     * position.
     */
    public GodCellRecyclerAdapter(String... groupKeys) {
        this.groups = new LinkedHashMap<>();
        if(groupKeys==null || groupKeys.length<1){
            this.resetGroup("datas",null);
            return;
        }
        for (String key:groupKeys){
            this.resetGroup(key,null);
        }
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> data) {
        // Puts the groups map itself rather than a copy, then lets the base class add its own
        // flag.
        data.put("god_recycler_adapter_data",this.groups);
        return super.saveState(data);
    }

    @Override
    public void restoreState(HashMap<String, Serializable> data) throws Exception {
        // Entries are merged with put, so a restored key replaces the same-named group and keeps
        // its position, new keys go last, and groups absent from the saved map stay. The cast
        // expects the value written by saveState. super.restoreState runs last so its
        // notifyDataSetChanged sees the restored lists.
        LinkedHashMap<String, ArrayList> listMap = (LinkedHashMap<String, ArrayList>) data.get("god_recycler_adapter_data");
        for (Map.Entry<String, ArrayList> entry:listMap.entrySet()){
            this.groups.put(entry.getKey(),entry.getValue());
        }
        super.restoreState(data);
    }

    @Override
    public Serializable getItem(int position) {
        // Example: with groups a=[x,y] and b=[z], position 2 is not inside a's two items and
        // becomes 0, then b returns z. A position at or past the total returns null.
        Iterator<Map.Entry<String, ArrayList>> iterator = this.getGroups().entrySet().iterator();
        while (iterator.hasNext()){
            ArrayList list = iterator.next().getValue();
            if(list==null){
                continue;
            }
            if(position<list.size()){
                return (Serializable) list.get(position);
            }
            position = position - list.size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Sums the sizes of all non-null groups on every call, so the cost grows with the number
        // of groups.
        int count = 0;
        Iterator<Map.Entry<String, ArrayList>> iterator = this.getGroups().entrySet().iterator();
        while (iterator.hasNext()){
            ArrayList list = iterator.next().getValue();
            if(list==null){
                continue;
            }
            count += list.size();
        }
        return count;
    }

    /**
     * Empties every list but keeps the group keys and their order, so later key-based inserts land
     * in the same places.
     */
    public void clear(boolean notify) {
        if(this.groups==null){
            return;
        }
        for (Map.Entry<String, ArrayList> entry:this.getGroups().entrySet()){
            ArrayList list = entry.getValue();
            if(list==null){
                continue;
            }
            list.clear();
        }
        if(notify){
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 在全局位置插入子项，位置越界时追加到最后一个非空分组
     */
    @Override
    public void insert(int position, Serializable item) {
        // Within range, the first group whose end is at or past the position takes the item, so a
        // boundary position goes to the end of the earlier group. Example: with a=[x,y] and b=[z],
        // position 2 gives end 2 for a, and the item is added to a at index 2.
        int total = this.getItemCount();
        if(position>=0 && position<total){
            int start = 0;
            for(Map.Entry<String, ArrayList> entry:this.getGroups().entrySet()){
                ArrayList list = entry.getValue();
                int end = start + (list!=null?list.size():0);
                if(position<=end){
                    list.add(position-start, item);
                    this.notifyItemInserted(position);
                    break;
                }
                start = end;
            }
            return;
        }
        // A negative position, or one at or past the total, appends to the last group whose list
        // is not null, even if that list is empty. It notifies at the old total, which is the new
        // last position. If every list is null, nothing is added.
        ArrayList<Map.Entry<String, ArrayList>> entries = new ArrayList<>(this.groups.entrySet());
        // The list iterator starts past the last entry, so hasPrevious walks the groups from last
        // to first.
        ListIterator<Map.Entry<String, ArrayList>> iterator = entries.listIterator(this.groups.size());
        while (iterator.hasPrevious()){
            Map.Entry<String, ArrayList> entry = iterator.previous();
            if(entry.getValue()==null){
                continue;
            }
            entry.getValue().add(item);
            this.notifyItemInserted(total);
            break;
        }
    }

    /**
     * Resolves the global position the same way as getItem, removes the item from its group and
     * returns it. The notification uses the global position. A position at or past the total
     * returns null without notifying.
     */
    public Object pollItem(int position, boolean notify) {
        Iterator<Map.Entry<String, ArrayList>> iterator = this.getGroups().entrySet().iterator();
        int index = position;
        while (iterator.hasNext()){
            ArrayList list = iterator.next().getValue();
            if(list==null){
                continue;
            }
            if(index<list.size()){
                Object remove = list.remove(index);
                if(notify){
                    this.notifyItemRemoved(position);
                }
                return remove;
            }
            index = index - list.size();
        }
        return null;
    }

    /**
     * 写入列表结果覆盖
     */
    public boolean setItemAt(int position, Object item, boolean notify) {
        // Finds the group and local index by the same size-subtracting walk. Returns false with no
        // change when the position is at or past the total.
        Iterator<Map.Entry<String, ArrayList>> iterator = this.getGroups().entrySet().iterator();
        int index = position;
        while (iterator.hasNext()){
            ArrayList list = iterator.next().getValue();
            if(list==null){
                continue;
            }
            if(index<list.size()){
                list.set(index, item);
                if(notify){
                    this.notifyItemChanged(position);
                }
                return true;
            }
            index = index - list.size();
        }
        return false;
    }

    /**
     * Reports success by the removed value, so removing a null element counts as a failure even
     * though the list shrank.
     */
    public boolean removeItemAt(int position, boolean notify) {
        Object item = this.pollItem(position,notify);
        return item!=null;
    }

    /**
     * A blank key or a null item does nothing. getGroup creates the group at the end of the order
     * if it is absent. A position that is negative, or at or past the group's size, appends, and
     * position is then set to -1 so the notification uses the group's last index.
     */
    public void insertItem(String key, int position, Object item, boolean notify) {
        if(TextUtils.isEmpty(key) || item==null){
            return;
        }
        ArrayList list = this.getGroup(key);
        if(position<0 || position>=list.size()){
            list.add(item);
            position = -1;
        }else{
            list.add(position,item);
        }
        if(!notify){
            return;
        }
        // 计算分组在全局列表中的起始位置
        int start = 0;
        Iterator<Map.Entry<String,ArrayList>> iterator = this.getGroups().entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, ArrayList> next = iterator.next();
            ArrayList addList = next.getValue();
            if(key.equals(next.getKey())){
                if(position<0){
                    // Example: if a=[x] comes before the target group b, which now holds two
                    // items, start is 1 and the appended item is notified at 1+2-1=2.
                    this.notifyItemInserted(Math.max(0,start+addList.size()-1));
                }else{
                    this.notifyItemInserted(start+position);
                }
                break;
            }
            start = start + (addList!=null?addList.size():0);
        }
    }
    /**
     * 覆盖设置子项
     */
    @Override
    public void changeItem(int position, Serializable item) {
        this.setItemAt(position, item, true);
    }
    /**
     * 移除子项
     */
    @Override
    public void removeItem(int position) {
        this.removeItemAt(position, true);
    }

    /**
     * Never returns null. A missing or null-valued key gets a new empty list stored under it,
     * added to the end of the group order if the key was absent.
     */
    public ArrayList getGroup(String key){
        ArrayList arrayList = this.getGroups().get(key);
        if(arrayList==null){
            arrayList = new ArrayList();
            this.getGroups().put(key,arrayList);
        }
        return arrayList;
    }

    /**
     * Returns the live map, so changes made through it send no notifications.
     */
    public Map<String, ArrayList> getGroups() {
        return groups;
    }

    /**
     * Replaces a group's contents in place, creating the group if needed. It sends no
     * notification, so callers refresh the view themselves.
     */
    public void resetGroup(String key, Collection items) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        ArrayList group = this.getGroup(key);
        group.clear();
        if(items!=null && items.size()>=1){
            group.addAll(items);
        }
    }

    /**
     * A blank key or an empty collection does nothing. As in insertItem, a position that is
     * negative, or at or past the group's size, appends the whole collection.
     */
    public void insertItems(String key,int atPosition,Collection items, boolean notify) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        if(items==null || items.size()<1){
            return;
        }
        if(notify){
            // Makes sure the key exists so the walk below reaches it, with the sizes of the groups
            // before it summed into start.
            this.getGroup(key);
            int start = 0;
            Iterator<Map.Entry<String,ArrayList>> iterator = this.getGroups().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, ArrayList> entry = iterator.next();
                ArrayList<Serializable> addList = entry.getValue();
                if(key.equals(entry.getKey())){
                    if(addList==null){
                        addList = new ArrayList();
                        this.getGroups().put(key,addList);
                    }
                    if(atPosition<0 || atPosition>=addList.size()){
                        start = start + addList.size();
                        addList.addAll(items);;
                    }else{
                        start = start + atPosition;
                        addList.addAll(atPosition,items);
                    }
                    // Example: if a=[x,y] comes before the target b=[z] and atPosition is 5, the
                    // items are appended. start is 2+1=3, and items.size() new rows are announced
                    // from 3.
                    this.notifyItemRangeInserted(start,items.size());
                    break;
                }
                start = start + (addList!=null?addList.size():0);
            }
            return;
        }
        // Without notify, the items are placed by the same rule but nothing is announced.
        ArrayList list = this.getGroup(key);
        if(atPosition<0 || atPosition>=list.size()){
            list.addAll(items);
        }else{
            list.addAll(atPosition,items);
        }
    }

    /**
     * Removes by index inside one group. Returns false for a blank key, a key not in the map, or
     * an index at or past the group's size. Finding the key ends the walk whether or not anything
     * was removed.
     */
    public boolean removeGroupItem(String key,int position, boolean notify) {
        if(TextUtils.isEmpty(key)){
            return false;
        }
        boolean remove = false;
        int start = 0;
        Iterator<Map.Entry<String,ArrayList>> iterator = this.getGroups().entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, ArrayList> next = iterator.next();
            ArrayList list = next.getValue();
            if(key.equals(next.getKey())){
                if(position<list.size()){
                    list.remove(position);
                    if(notify){
                        this.notifyItemRemoved(start+position);
                    }
                    remove = true;
                }
                break;
            }
            start = start + (list!=null?list.size():0);
        }
        return remove;
    }

    /**
     * Passes -1 so the item always goes to the end of the named group.
     */
    public void appendItem(String key, Object item, boolean notify) {
        this.insertItem(key,-1,item,notify);
    }

    /**
     * Passes -1 so the whole collection always goes to the end of the named group.
     */
    public void appendItems(String key, Collection items, boolean notify) {
        this.insertItems(key,-1,items,notify);
    }
}
